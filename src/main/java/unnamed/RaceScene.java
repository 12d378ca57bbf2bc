package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public final class RaceScene extends ComponentBase {
	public int[] savedSlots;
	private Vec3 cameraTarget;
	public int[][] bestTimes;
	public long[][] slotTimes;
	public int[] slotScores;
	public static final int[] codeTable;
	public int flags;
	private int[] frameIndices;
	public int placeIndex;
	public int playerRank;
	public int stageIndex;
	public int subStep;
	public int currentTrack;
	public int phase;
	public int raceProgress;
	private float[] cameraMatrix;
	private int[] ranks;
	public Updatable[] drivers;
	public CarSlot[] carSlots;
	private Vec3 upVector;
	public int[] lapCounts;
	public long[] lastTimes;
	public long[] finishTimes;
	public long[] elapsedTimes;
	private Vec3 trackPoint;
	private Vec3 forwardVector;
	private int[] shapeIds;
	private int[] colorIds;
	private boolean adShown;
	private Vec3 rightVector;
	private long[] loadedIds;
	private int nearestStep;
	private int pathEnd;
	private boolean cleanedUp;
	private AiDriver playerDriver;
	private float zoomProgress;
	public int currentPuzzle;
	private int countdownMs;
	public int shapeId;

	// The first character holds the length, the following characters hold the values.
	public static int[] parseIntArray(int start, String rawString) {
		int index=0;
		int curSt = start+1;
		int length = rawString.charAt(start);
		int[] ret= new int[length];
		String string=rawString;
		
		while(index<length) {
			char nextChar=string.charAt(curSt+index);
			ret[index]=nextChar;
			index++;
		}
		
		return ret;
	}
	
	private static final int[][] neighborTable = {
		{1},
		{0},
		{2},
		parseIntArray(0, ""),
		{8},
		parseIntArray(49, ""),
		parseIntArray(49, ""),
		parseIntArray(45,"")
	};

	private static final int[][] emptyTable = {};
	public static final int[] levelSizes;
	public static final int[][] levelRequirements;
	public int levelIndex;
	public int stepIndex;
	public static final int[][] slotTable = {
		parseIntArray(5, ""),
		parseIntArray(25, ""),
		parseIntArray(15, ""),
		parseIntArray(75, ""),
		parseIntArray(36, ""),
		parseIntArray(84, ""),
		parseIntArray(52, ""),
		parseIntArray(95, "")
	};
	public int lastShuffleIndex;

	static {
		levelRequirements = new int[][] {
			parseIntArray(114, ""),
			parseIntArray(123, ""),
			{},
			{},
			{},
			{},
			{}
		};
		codeTable = parseIntArray(105, "");
		levelSizes = parseIntArray(66, "");
		int[][] unusedTable = {
			{0},
			parseIntArray(81, ""),
			{3},
			parseIntArray(33, ""),
			{6}
		};
	}

	public final void beginRace() {
		this.cleanedUp = false;
		this.loadedIds = ResourceManager.assets.loadedEntries;
		Engine.track.load(Engine.track.getKeys());
		((Group) Engine.root).addChild(Engine.track.getRoot());
		StageData.loadAsset(StageData.stageTable[this.currentTrack][5]);
		((Group) Engine.root).addChild(Engine.renderer.rig.sceneRoot);
		((World) Engine.root).setActiveCamera(Engine.renderer.rig.camera);
		Engine.hud.show();
		this.setupRace();
	}

	private void saveResults() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(120);
		DataOutputStream dos = new DataOutputStream(bos);
		for(int level = 0; level < 7; level++) {
			for(int step = 0; step < 4; step++) {
				dos.writeInt(this.bestTimes[level][step]);
			}
		}

		dos.writeInt(this.levelIndex);
		dos.writeInt(this.stepIndex);
		byte[] data = bos.toByteArray();
		dos.close();
		ResourceManager.assets.write(Engine.saveKeys[0], data);
	}

	private void saveFlags() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(4);
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(this.flags);
		byte[] data = bos.toByteArray();
		dos.close();
		ResourceManager.assets.write(Engine.saveKeys[2], data);
	}

	public final void advanceStep() {
		++this.subStep;
		if(this.subStep >= slotTable[this.stageIndex].length) {
			++this.stageIndex;
			if(this.stageIndex >= 8) {
				this.resetProgress();
			}
		}

		this.currentTrack = this.currentTrackId();

		try {
			this.saveProgress();
			this.saveFlags();
		} catch (IOException e) {
		}

	}

	public final boolean advanceStage() {
		boolean hasNext = true;
		++this.stageIndex;
		this.subStep = 0;

		for(int slot = 0; slot < 8; ++slot) {
			this.slotScores[slot] = 0;
		}

		if(this.stageIndex >= 8) {
			--this.stageIndex;
			hasNext = false;
		} else {
			this.computeSlotIds(this.stageIndex);
		}

		try {
			this.saveProgress();
			return hasNext;
		} catch (IOException e) {
			return hasNext;
		}
	}

	public final void updateSlotForStep() {
		this.currentPuzzle = levelRequirements[levelIndex][2 + 3 * stepIndex + 2];
		this.currentTrack = levelRequirements[levelIndex][2 + 3 * stepIndex];
		this.computeSlotIds(currentPuzzle);
	}

	public final void preloadStage() {
		Engine.track.load(StageData.stageTable[this.currentTrack]);
		StageData.stagePending = true;
	}

	public final int saveAll() {
		try {
			if(this.bestTimes[0][0] > 0) {
				this.saveResults();
			}

			if(this.stageIndex > 0 || this.subStep > 0) {
				this.saveProgress();
			}

			this.saveFlags();
			{// save mode settings
				ByteArrayOutputStream bos = new ByteArrayOutputStream(24);
				DataOutputStream dos = new DataOutputStream(bos);
	
				for(int mode = 0; mode < 6; ++mode) {
					dos.writeInt(Engine.modes[mode]);
				}
	
				byte[] data = bos.toByteArray();
				dos.close();
				ResourceManager.assets.write(Engine.saveKeys[3], data);
			}
			SceneResourceLoader.collectGarbage();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public final int currentTrackId() {
		return slotTable[this.stageIndex][this.subStep];
	}

	private void setFlag(int bit) {
		if(bit < 32) {
			this.flags |= 1 << bit;
		}

	}

	public final void clearFlags() {
		this.flags = -1;
	}

	public final boolean isFlagClear(int bit) {
		return (this.flags & 1 << bit) == 0;
	}

	public final boolean isLevelComplete(int level) {
		int total = 0;

		for(int step = 0; step < levelRequirements[level][1]; ++step) {
			if(this.bestTimes[level][step] != -1) {
				total += this.bestTimes[level][step];
			}
		}

		return total >= levelRequirements[level][0];
	}

	public final boolean isPlayerLeading() {
		for(int slot = 0; slot < 7; ++slot) {
			if(this.slotScores[slot] > this.slotScores[7]) {
				this.subStep = 0;
				return false;
			}
		}

		return true;
	}

	public final int generateRound() { // Generates a round/puzzle of cars
		if(this.phase == 0) {
			this.currentPuzzle = levelRequirements[this.levelIndex][2 + this.stepIndex * 3 + 2];
		}

		int puzzle = this.currentPuzzle;
		int target = this.shapeId;
		int choiceCount = emptyTable[puzzle].length;
		int neighborCount = neighborTable[puzzle].length;
		boolean[] used = new boolean[choiceCount];

		for(int choice = 0; choice < choiceCount; ++choice) {
			used[choice] = false;
		}

		int[] pairs = new int[6];

		for(int pair = 0; pair < 6; pair += 2) {
			int pick = ResourceManager.random.nextInt(choiceCount);
			if(neighborCount >= 4 && (emptyTable[puzzle][pick] & 255) == (target & 255)
					|| neighborCount < 4 && emptyTable[puzzle][pick] == target || used[pick]) {
				pair -= 2;
			} else {
				pairs[pair] = emptyTable[puzzle][pick];
				pairs[pair + 1] = pairs[pair];
				if(neighborCount >= 4) {
					for(int choice = 0; choice < choiceCount; ++choice) {
						if((emptyTable[puzzle][choice] & 255) == (pairs[pair] & 255)) {
							used[choice] = true;
						}
					}
				} else {
					used[pick] = true;
				}
			}
		}

		this.lastShuffleIndex = ResourceManager.random.nextInt(7);
		this.shapeIds[this.lastShuffleIndex] = target & 255;
		this.shapeIds[7] = target & 255;
		this.colorIds[this.lastShuffleIndex] = target;
		this.colorIds[7] = target;

		for(int slot = 0; slot < 7; ++slot) {
			if(slot != this.lastShuffleIndex) {
				int pick = ResourceManager.random.nextInt(6);
				if(pairs[pick] > 0) {
					this.shapeIds[slot] = pairs[pick] & 255;
					this.colorIds[slot] = pairs[pick];
					pairs[pick] = 0;
				} else {
					--slot;
				}
			}
		}

		if(this.phase == 2) {
			this.computeSlotIds(this.currentPuzzle);
		}

		int track = this.currentTrack;
		long[] roster = new long[StageData.stageTable[track].length + StageData.fontIds.length + this.shapeIds.length + this.colorIds.length];
		int slot = 0;

		System.arraycopy(StageData.stageTable[track], 0, roster, 0, StageData.stageTable[track].length);
		System.arraycopy(StageData.fontIds, 0, roster, StageData.stageTable[track].length, StageData.fontIds.length);

		// each car adds its model key followed by its appearance key
		for(int pos = StageData.fontIds.length + StageData.stageTable[track].length; pos < roster.length; ++slot) {
			long[] modelKeys;
			if(slot != 7) {
				modelKeys = Engine.carKeys;
			} else {
				modelKeys = Engine.assetKeys;
			}

			roster[pos] = modelKeys[this.shapeIds[slot]];
			++pos;
			roster[pos] = Engine.appearanceKeys[this.colorIds[slot] >> 16];
			++pos;
		}

		StageData.stagePending = false;
		ResourceManager.assets.setRoster(roster);
		return 0;
	}

	public final boolean recordResult(int result) {
		int score = codeTable[result];
		if(score > this.bestTimes[this.levelIndex][this.stepIndex]) {
			this.bestTimes[this.levelIndex][this.stepIndex] = score;
		}

		++this.stepIndex;
		if(this.stepIndex >= levelRequirements[this.levelIndex][1]) {
			this.stepIndex = levelRequirements[this.levelIndex][1] - 1;
		}

		try {
			this.saveResults();
		} catch (IOException e) {
		}

		int level = this.levelIndex;

		for(int step = 0; step < levelRequirements[level][1]; ++step) {
			if(this.bestTimes[level][step] == -1) {
				return false;
			}
		}

		return true;
	}

	private void saveProgress() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(72);
		DataOutputStream dos = new DataOutputStream(bos);

		int index=0;

		while(index<8) {
			dos.writeInt(this.frameIndices[index]);
			dos.writeInt(this.slotScores[index]);
			++index;
		}

		dos.writeInt(this.stageIndex);
		dos.writeInt(this.subStep);
		byte[] data = bos.toByteArray();
		dos.close();
		ResourceManager.assets.write(Engine.saveKeys[1], data);
	}

	public final void resetProgress() {
		SceneResourceLoader.deleteStore(Engine.saveKeys[1]);

		for(int index = 0; index < 8; ++index) {
			this.slotScores[index] = 0;
		}

		this.subStep = 0;
		this.stageIndex = 0;
		this.computeSlotIds(1);
	}

	public final void resetAllResults() {
		SceneResourceLoader.deleteStore(Engine.saveKeys[0]);

		for(int index = 0; index < 7; ++index) {
			for(int innerIndex = 0; innerIndex < 4; ++innerIndex) {
				this.bestTimes[index][innerIndex] = -1;
			}
		}

		this.stepIndex = 0;
		this.levelIndex = 0;
		this.computeSlotIds(0);
	}

	public final void selectStage(int puzzle) {
		this.currentPuzzle = puzzle;
		if(this.stageIndex > 0 || this.subStep > 0) {
			this.restoreSlotState();
		} else {
			this.computeSlotIds(puzzle);
			this.currentTrack = slotTable[this.currentPuzzle][0];

			for(int slot = 0; slot < 8; ++slot) {
				this.savedSlots[slot] = this.frameIndices[slot];
				this.slotTimes[slot][0] = (long)this.frameIndices[slot];
				this.slotTimes[slot][1] = 0L;
				this.slotScores[slot] = 0;
			}

		}
	}

	public final void restoreSlotState() {
		this.currentPuzzle = this.stageIndex;
		this.currentTrack = slotTable[this.stageIndex][this.subStep];

		for(int slot = 0; slot < 8; ++slot) {
			this.frameIndices[slot] = this.savedSlots[slot];
			this.slotTimes[slot][0] = (long)this.savedSlots[slot];
		}

		this.computeRanks();
	}

	public final void computeRanks() {
		for(int slot = 0; slot < 8; ++slot) {
			this.ranks[slot] = 0;

			for(int other = 0; other < 8; ++other) {
				if(slot != other) {
					int behind;
					if(this.slotScores[other] > this.slotScores[slot]) {
						behind = slot;
					} else {
						if(this.slotScores[other] != this.slotScores[slot]) {
							continue;
						}

						behind = other;
					}

					++this.ranks[behind];
				}
			}
		}

		this.applyRanks();

		for(int slot = 0; slot < 8; ++slot) {
			this.slotTimes[this.ranks[slot]][1] = (long)this.slotScores[slot];
		}

	}

	private void applyRanks() {
		for(int slot = 0; slot < 8; ++slot) {
			this.slotTimes[this.ranks[slot]][0] = (long)this.frameIndices[slot];
			this.slotTimes[this.ranks[slot]][1] = this.finishTimes[slot];
		}

	}

	private void computeSlotIds(int puzzle) {
		for(int slot = 0; slot < 7; ++slot) {
			this.frameIndices[slot] = 22 + puzzle * 8 + slot;
		}

		this.frameIndices[7] = 21;
	}

	public final void onCarCrossed(int slot) {
		if(slot != 7 || this.lapCounts[7] <= 0 || ((VehicleController)this.drivers[7]).halfwayReached) {
			++this.lapCounts[slot];
			if(this.lapCounts[slot] >= 2) {
				this.elapsedTimes[slot] = Engine.nowMillis - this.lastTimes[slot];
				this.lastTimes[slot] = Engine.nowMillis;
				if(slot == 7) {
					((VehicleController)this.drivers[7]).halfwayReached = false;
					if(this.elapsedTimes[slot] < Engine.bestLapMillis) {
						Engine.bestLapMillis = this.elapsedTimes[slot];
						System.currentTimeMillis();
					}
				}

				if(this.lapCounts[slot] > Engine.modes[5]) {
					this.finishTimes[slot] = Engine.nowMillis;
					if(slot == 7) {
						this.carSlots[7].attach(this.drivers[7]);
						this.carSlots[7].attach(this.playerDriver);
						this.playerDriver.startIndex = ((VehicleController)this.drivers[7]).startIndex;
						this.playerDriver.advanceWaypoint();
						this.playerDriver.stop();
						this.carSlots[7].setDriver(this.playerDriver);
						Engine.phase = 2;
					}
				}
			}

		}
	}

	public static Group buildCarGroup(int ID, int mode) {
		long[] anims;
		if(mode != 0) {
			if(mode == 1) {
				anims = Engine.assetKeys;
			} else {
				anims = Engine.menuKeys;
			}
		} else {
			anims = Engine.carKeys;
		}

		long key = anims[ID & 255];
		Group group = ResourceManager.assets.loadGroup(key, 1);
		long matKey = Engine.appearanceKeys[ID >> 16];
		Appearance appearance = ResourceManager.assets.loadAppearance(matKey);
		Mesh mesh = (Mesh)group.find(2);
		mesh.setAppearance(0, appearance);
		if(mode > 1) {
			Material material = new Material();
			material.setColor(3072, -8355712);
			material.setColor(8192, -1);
			material.setColor(4096, -10197916);
			material.setShininess(128.0F);
			appearance.setMaterial(material);

			for(int id = 0; id < group.getChildCount(); ++id) {
				Node kid = group.getChild(id);
				if(kid instanceof Light) {
					Light light = (Light)kid;
					if(light.getMode() == 131) {
						light.setIntensity(light.getIntensity() * 100.0F);
						light.setSpotAngle(10.0F);
						light.setSpotExponent(120.0F);
					}

					if(light.getMode() == 128) {
						light.setIntensity(light.getIntensity() * 2.0F);
					}
				}
			}
		} else if(mesh.getAppearance(0).getMaterial() != null) {
			appearance.setMaterial((Material)null);
		}

		return group;
	}

	public final boolean isFinished() {
		return this.levelIndex == 6;
	}

	public final boolean isStepLocked(int level) {
		switch(this.phase) {
		case 0:
			switch(level) {
			case 0:
			default:
				break;
			case 1:
				if(!this.isLevelComplete(0)) {
					return true;
				}
				break;
			case 2:
				if(!this.isLevelComplete(0)) {
					return true;
				}
				break;
			case 3:
				if(!this.isLevelComplete(1) && !this.isLevelComplete(2)) {
					return true;
				}
				break;
			case 4:
				if(!this.isLevelComplete(3)) {
					return true;
				}
				break;
			case 5:
				if(!this.isLevelComplete(3)) {
					return true;
				}
				break;
			case 6:
				if(!this.isLevelComplete(4) && !this.isLevelComplete(5)) {
					return true;
				}
			}
			break;
		case 1:
			if(this.stageIndex < level) {
				return true;
			}

			return false;
		}

		return false;
	}

	public final boolean isStepUnlocked(int level) {
		switch(this.phase) {
		case 0:
			switch(level) {
			case 0:
				return this.isLevelComplete(0);
			case 1:
				if(!this.isLevelComplete(1) && !this.isLevelComplete(2)) {
					return false;
				}

				return true;
			case 2:
				if(!this.isLevelComplete(1) && !this.isLevelComplete(2)) {
					return false;
				}

				return true;
			case 3:
				return this.isLevelComplete(3);
			case 4:
				if(!this.isLevelComplete(4) && !this.isLevelComplete(5)) {
					return false;
				}

				return true;
			case 5:
				if(!this.isLevelComplete(4) && !this.isLevelComplete(5)) {
					return false;
				}

				return true;
			case 6:
				return this.isLevelComplete(6);
			default:
				return true;
			}
		case 1:
			if(this.stageIndex > level) {
				return true;
			} else if(this.stageIndex == level) {
				if(this.subStep == slotTable[this.stageIndex].length - 1) {
					return true;
				}
			} else {
				return false;
			}
		default:
			return false;
		}
	}

	public final boolean isPhase(int value) {
		return this.phase == value;
	}

	public final boolean isAvailable(int index) {
		switch(index) {
		case 0:
			if(this.bestTimes[0][0] > 0) {
				return true;
			}

			return SceneResourceLoader.idExists(Engine.saveKeys[0]);
		case 1:
			if(this.stageIndex > 0 || this.subStep > 0) {
				return true;
			}

			return SceneResourceLoader.idExists(Engine.saveKeys[1]);
		default:
			return SceneResourceLoader.idExists(Engine.saveKeys[index]);
		}
	}

	public final void endRace() {
		if(!this.cleanedUp) {
			Engine.track.clearTrack();
			Engine.hud.clear();
			int slot = 0;

			while(slot < 8) {
				this.finishTimes[slot] = 0L;
				this.lapCounts[slot] = 0;
				this.lastTimes[slot] = 0L;
				this.carSlots[slot].clear();
				++slot;
			}

			int entry = 0;
			((Group) Engine.root).removeChild(Engine.renderer.rig.sceneRoot);
			this.lapCounts[0] = 1;

			// keep the shared stage resources loaded
			while(entry < this.loadedIds.length) {
				int i = 0;

				while(i < StageData.stageIds.length) {
					if(this.loadedIds[entry] == StageData.stageIds[i]) {
						this.loadedIds[entry] = 0L;
					}
					++i;
				}
				++entry;
			}

			ResourceManager.assets.unloadEntries(this.loadedIds);
			this.loadedIds = null;
			SceneResourceLoader.collectGarbage();
			this.cleanedUp = true;
		}

	}

	public final void setupRace() {
		Vec3 laneStep = new Vec3(Engine.track.startPosition);
		Vec3 rowStep = new Vec3(Engine.track.cameraLookOffset);
		float rowScale;
		if(this.currentTrack == 22) {
			laneStep.scale(22.0F);
			rowScale = -50.0F;
		} else {
			laneStep.scale(15.0F);
			rowScale = -80.0F;
		}

		int slot = 0;
		rowStep.scale(rowScale);
		Vec3 offset = new Vec3();
		while(slot < 8) {
			int mode;
			int model;
			if(slot != 7) {
				mode = 0;
				model = this.shapeIds[slot] | this.colorIds[slot];
			} else {
				model = this.shapeIds[slot] | this.colorIds[slot];
				mode = 1;
			}

			Group group = buildCarGroup(model, mode);
			this.carSlots[slot].setModel(group);
			offset.copyFrom(rowStep);
			offset.scale(slot);
			// alternate cars between the two sides of the grid
			if(slot % 2 != 0) {
				offset.addTo(laneStep);
			} else {
				offset.subtractFrom(laneStep);
			}

			Engine.transforms.get(this.carSlots[slot].node).set(Engine.track.laneOffset.x + offset.x, Engine.track.laneOffset.y + offset.y, Engine.track.laneOffset.z + offset.z, Engine.track.laneSpacing);
			Engine.transforms.get(this.carSlots[slot].node).setShape(this.shapeIds[slot]);
			if(slot >= 7) {
				((VehicleController)this.drivers[7]).reset();
				this.playerDriver.reset();
				this.carSlots[7].attach(this.playerDriver);
				this.carSlots[7].attach(this.drivers[7]);
				this.carSlots[7].setDriver(this.drivers[7]);
			} else {
				((AiDriver)this.drivers[slot]).reset();
				Car followCar = ((AiDriver)this.drivers[slot]).followCar;
				AiDriver.applyTrack(this.currentTrack);
			}

			Engine.transforms.get(this.carSlots[slot].node).apply();
			++slot;
		}

		for(int index = 0; index < 8; ++index) {
			this.lapCounts[index] = 0;
			this.elapsedTimes[index] = 0L;
			this.lastTimes[index] = 0L;
		}

		this.raceProgress = 0;
		float closest = Float.MAX_VALUE;
		this.pathEnd = Engine.track.sampleRows[0].length - 1;
		Vec3 delta = new Vec3();

		for(int step = 1; step < 50; ++step) {
			delta.subtract(Engine.track.sampleRows[0][Engine.track.sampleRows[0].length - step], Engine.transforms.get(7).position);
			float distance = delta.length();
			if(distance < closest) {
				closest = distance;
				this.nearestStep = step;
			}
		}

		Engine.renderer.cameraHolder.set(Engine.renderer.cameraTransform);
		float base = Engine.transforms.get(7).matrix[18];
		Engine.renderer.cameraHolder.setPosition(base + 40.0F, Engine.transforms.get(7).matrix[20] + 7.0F, base + 40.0F);
		Engine.renderer.cameraHolder.translate(0.0F, Engine.transforms.get(7).matrix[20] + (7.0F - (base + 40.0F) / 12.75F), 0.0F);
		this.playerRank = 7;
		Engine.phase = 0;
		this.countdownMs = 5000;
		Engine.countdownEnd = System.currentTimeMillis() + (long)this.countdownMs;
		Engine.bestLapMillis = Long.MAX_VALUE;
		Engine.nowMillis = 0L;
	}

	public final int updateRace() {
		int result;

		phaseSwitch:
		switch(Engine.phase) {
		case 0:
			Engine.countdownMillis = Engine.countdownEnd - System.currentTimeMillis();
			if(Engine.countdownMillis < 1L) {
				Engine.phaseStart = System.currentTimeMillis();
				Engine.phase = 1;
				Engine.countdownEnd = System.currentTimeMillis() + 1000;
				Engine.countdownMillis = 1000;
				Engine.renderer.cameraHolder.set(Engine.transforms.get(this.carSlots[7].node));
			} else {
				Vec3 from = new Vec3(Engine.track.sampleRows[1][this.pathEnd - (this.nearestStep + 2)]);
				Vec3 to = new Vec3(Engine.track.sampleRows[1][this.pathEnd - (this.nearestStep + 1)]);
				from.y += 100.0F;
				to.y += 60.0F;
				int lookStep = 0;
				if(this.nearestStep > 1) {
					lookStep = this.nearestStep - 1;
				}

				this.trackPoint = TrackBuilder.computeTrackPoint(from, to, Engine.transforms.get(this.carSlots[7].node).position, Engine.track.sampleRows[1][this.pathEnd - lookStep], this.zoomProgress);
				if(this.zoomProgress < 1.0F) {
					this.zoomProgress = 1.0F - Engine.countdownMillis / 9000.0F;
					Vec3 eye = this.trackPoint;
					this.cameraTarget.set(Engine.transforms.get(this.carSlots[7].node).position.x, Engine.transforms.get(this.carSlots[7].node).position.y, Engine.transforms.get(this.carSlots[7].node).position.z);
					this.forwardVector.set(this.cameraTarget.x - eye.x, this.cameraTarget.y - eye.y, this.cameraTarget.z - eye.z);
					this.forwardVector.normalize();
					this.cameraMatrix[2] = this.forwardVector.x;
					this.cameraMatrix[6] = this.forwardVector.y;
					this.cameraMatrix[10] = this.forwardVector.z;
					this.upVector.set(0.0F, 1.0F, 0.0F);
					this.cameraMatrix[1] = this.upVector.x;
					this.cameraMatrix[5] = this.upVector.y;
					this.cameraMatrix[9] = this.upVector.z;
					this.rightVector.cross(this.forwardVector, this.upVector);
					this.cameraMatrix[0] = this.rightVector.x;
					this.cameraMatrix[4] = this.rightVector.y;
					this.cameraMatrix[8] = this.rightVector.z;
					this.cameraMatrix[3] = eye.x;
					this.cameraMatrix[7] = eye.y;
					this.cameraMatrix[11] = eye.z;
					this.cameraMatrix[12] = 0.0F;
					this.cameraMatrix[13] = 0.0F;
					this.cameraMatrix[14] = 0.0F;
					this.cameraMatrix[15] = 1.0F;
					Engine.renderer.cameraTransform.set(this.cameraMatrix);
					result = 0;
					break phaseSwitch;
				}
			}

			result = 0;
			break;
		case 1:
			if(Engine.countdownMillis > 0L) {
				Engine.countdownMillis = Engine.countdownEnd - System.currentTimeMillis();
			}

			Engine.nowMillis = System.currentTimeMillis() - Engine.phaseStart;
			this.elapsedTimes[7] = 0L;
			if(this.lapCounts[7] > 0) {
				int slot = 0;
				int playerSegment = ((VehicleController)this.drivers[7]).car.segmentIndex;

				// count the cars ahead of the player
				for(this.playerRank = 0; slot < 7; ++slot) {
					if(this.lapCounts[slot] <= this.lapCounts[7]) {
						if(this.lapCounts[slot] != this.lapCounts[7]) {
							continue;
						}

						int segment = ((AiDriver)this.drivers[slot]).car.segmentIndex;
						if(segment <= playerSegment) {
							if(segment != playerSegment) {
								continue;
							}

							// same segment: compare distances to the middle of the segment ahead
							int point = playerSegment + 2;
							if(point >= Engine.track.pathPoints.length) {
								point = 0;
							}

							Vec3 midpoint = new Vec3();
							Vec3.difference(midpoint, Engine.track.pathPoints[point + 1], Engine.track.pathPoints[point]);
							midpoint.scale(0.5F);
							Vec3.sum(midpoint, midpoint, Engine.track.pathPoints[point]);
							float playerDistance = Vec3.distance(Engine.transforms.get(7).position, midpoint);
							if(!(Vec3.distance(Engine.transforms.get(slot).position, midpoint) < playerDistance)) {
								continue;
							}
						}
					}

					++this.playerRank;
				}
			}

			if(this.raceProgress >= 1600) {
				this.finishTimes[7] = Engine.nowMillis;
				this.raceProgress = 1600;
				Engine.phase = 2;
			}
			result = 0;
			break;
		case 2:
			if(this.raceProgress > 1600) {
				this.raceProgress = 1600;
			}

			Engine.nowMillis = System.currentTimeMillis() - Engine.phaseStart;
			if(Engine.nowMillis > this.finishTimes[7] + 5000 && !this.adShown) {
				ResourceManager.showAd(16, 0);
				this.adShown = true;
			}

			if(this.adShown && !ResourceManager.isAdShowing()) {
				this.adShown = false;
				this.carSlots[7].attach(this.playerDriver);
				this.carSlots[7].setDriver(this.drivers[7]);
				if(this.raceProgress != 1600) {
					// estimate the finish times of the cars still racing
					for(int slot = 0; slot < 7; ++slot) {
						if(this.finishTimes[slot] == 0L) {
							long remaining = (long)((float)(Engine.nowMillis - this.lastTimes[slot]) / Engine.transforms.get(slot).speed * (float)Engine.track.pathPoints.length - this.elapsedTimes[7]);
							this.finishTimes[slot] = this.finishTimes[7] + remaining;
						}
					}

					for(int slot = 0; slot < 7; ++slot) {
						for(int other = 0; other < 7; ++other) {
							if(slot != other && this.finishTimes[slot] == this.finishTimes[other]) {
								++this.finishTimes[slot];
							}
						}
					}

					for(int slot = 0; slot < 8; ++slot) {
						this.ranks[slot] = 0;

						for(int other = 0; other < 8; ++other) {
							if(slot != other) {
								int behind;
								if(this.finishTimes[other] >= this.finishTimes[slot]) {
									if(this.finishTimes[other] != this.finishTimes[slot]) {
										continue;
									}

									behind = other;
								} else {
									behind = slot;
								}

								++this.ranks[behind];
							}
						}
					}

					this.applyRanks();
					if(this.phase == 1) {
						for(int slot = 0; slot < 8; ++slot) {
							this.slotTimes[slot][1] = levelSizes[slot];
							this.slotScores[slot] += levelSizes[this.ranks[slot]];
						}
					}

					this.placeIndex = this.ranks[7];
					if(this.placeIndex < 3) {
						this.setFlag(this.currentTrack);
					}

					switch(this.phase) {
					case 0:
						Engine.phase = 0;
						Engine.hud.showMessage(55);
						Engine.hud.refresh();
						break;
					case 1:
						Engine.phase = 0;
						Engine.hud.showMessage(79);
						this.endRace();
						ResourceManager.nextScreen = 14;
						break;
					case 2:
						Engine.phase = 0;
						Engine.hud.showMessage(91);
						Engine.hud.refresh();
					}
				} else {
					Engine.phase = 0;
					Engine.hud.showMessage(100);
					Engine.hud.refresh();
				}

				ResourceManager.hideAd(16, 0);
				result = 0;
				break;
			}

			result = 0;
			break;
		default:
			result = 0;
		}

		return result;
	}

	public final int initialize() {
		this.trackPoint = new Vec3();
		this.bestTimes = new int[7][4];
		this.slotTimes = new long[8][2];
		this.slotScores = new int[8];
		this.savedSlots = new int[8];
		new Vec3();
		this.carSlots = new CarSlot[8];
		this.drivers = new Updatable[8];
		this.shapeIds = new int[8];
		this.colorIds = new int[8];
		this.finishTimes = new long[8];
		this.frameIndices = new int[8];
		this.ranks = new int[8];
		this.cameraTarget = new Vec3();
		this.forwardVector = new Vec3();
		this.rightVector = new Vec3();
		this.upVector = new Vec3();
		this.cameraMatrix = new float[16];
		this.adShown = false;

		int index=0;
		while(index<8) {
			this.carSlots[index] = new CarSlot();
			this.carSlots[index].init(Engine.root, null, index);
			Engine.transforms.register(this.carSlots[index]);
			if(index == 7) {
				this.drivers[index] = new VehicleController();
				((VehicleController)this.drivers[index]).init(Engine.transforms.get(this.carSlots[index].node));
				this.playerDriver = new AiDriver();
				this.playerDriver.init(Engine.transforms.get(this.carSlots[index].node));
			} else {
				this.drivers[index] = new AiDriver();
				((AiDriver)this.drivers[index]).init(Engine.transforms.get(this.carSlots[index].node));
			}

			this.carSlots[index].setDriver(this.drivers[index]);
			ControllerUpdater updater = new ControllerUpdater();
			updater.slot = this.carSlots[index];
			this.carSlots[index].setController(updater);
			Engine.slots.add(this.carSlots[index]);
			++index;
		}


		this.lapCounts = new int[8];
		this.elapsedTimes = new long[8];
		this.lastTimes = new long[8];
		Engine.modes = new int[6];
		int resultsStatus;

		try {
			byte[] data = SceneResourceLoader.readStore(Engine.saveKeys[0]);
			if(data != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);

				for(int level = 0; level < 7; ++level) {
					for(int step = 0; step < 4; ++step) {
						this.bestTimes[level][step] = dis.readInt();
					}
				}

				this.levelIndex = dis.readInt();
				this.stepIndex = dis.readInt();
				dis.close();
				SceneResourceLoader.collectGarbage();
			} else {
				this.resetAllResults();
			}
			resultsStatus = 0;
		} catch (IOException e) {
			resultsStatus = -1;
		}

		if(resultsStatus == 0) {
			int progressStatus;
			try {
				byte[] data = SceneResourceLoader.readStore(Engine.saveKeys[1]);
				if(data != null) {
					ByteArrayInputStream bis = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bis);

					for(int slot = 0; slot < 8; ++slot) {
						this.savedSlots[slot] = dis.readInt();
						this.slotScores[slot] = dis.readInt();
					}

					this.stageIndex = dis.readInt();
					this.subStep = dis.readInt();
					dis.close();
					SceneResourceLoader.collectGarbage();
				} else {
					this.resetProgress();
				}
				progressStatus = 0;
			} catch (IOException e) {
				progressStatus = -1;
			}

			if(progressStatus == 0) {
				int flagsStatus;
				try {
					byte[] data = SceneResourceLoader.readStore(Engine.saveKeys[2]);
					if(data != null) {
						ByteArrayInputStream bis = new ByteArrayInputStream(data);
						DataInputStream dis = new DataInputStream(bis);
						this.flags = dis.readInt();
						dis.close();
						SceneResourceLoader.collectGarbage();
					} else {
						SceneResourceLoader.deleteStore(Engine.saveKeys[2]);
						this.flags = 0;
						this.setFlag(7);
						this.setFlag(9);
						this.setFlag(14);
					}
					flagsStatus = 0;
				} catch (IOException e) {
					flagsStatus = -1;
				}

				if(flagsStatus == 0) {
					int modesStatus;
					try {
						byte[] data = SceneResourceLoader.readStore(Engine.saveKeys[3]);
						if(data == null) {
							Engine.modes[0] = 0;
							Engine.modes[1] = 0;
							Engine.modes[3] = 1;
							Engine.modes[2] = 1;
							Engine.modes[5] = 2;
						} else {
							ByteArrayInputStream bis = new ByteArrayInputStream(data);
							DataInputStream dis = new DataInputStream(bis);

							for(int mode = 0; mode < 6; ++mode) {
								Engine.modes[mode] = dis.readInt();
							}

							dis.close();
							SceneResourceLoader.collectGarbage();
						}
						modesStatus = 0;
					} catch (IOException e) {
						modesStatus = -1;
					}

					if(modesStatus != 0) {
						return 0;
					}
				}
			}
		}

		return 0;
	}
}
