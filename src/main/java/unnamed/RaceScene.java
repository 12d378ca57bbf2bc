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
	public int[] savedDriverNameIds;
	private Vec3 cameraTarget;
	public int[][] bestTimes;
	public long[][] slotTimes;
	public int[] slotScores;
	public static final int[] codeTable;
	public int flags;
	private int[] driverNameIds;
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
	public long[] lapTimes;
	private Vec3 flybyEye;
	private Vec3 forwardVector;
	private int[] carModels;
	private int[] carIds;
	private boolean fadeStarted;
	private Vec3 rightVector;
	private long[] loadedIds;
	private int nearestStep;
	private int pathEnd;
	private boolean cleanedUp;
	private AiDriver autopilot;
	private float flybyProgress;
	public int currentPuzzle;
	private int countdownMs;
	public int shapeId;

	// The first character holds the length, the following characters hold the values.
	public static int[] parseIntArray(int start, String rawString) {
		int index=0;
		int valuesStart = start+1;
		int length = rawString.charAt(start);
		int[] values= new int[length];
		
		while(index<length) {
			char nextChar=rawString.charAt(valuesStart+index);
			values[index]=nextChar;
			index++;
		}
		
		return values;
	}
	
	private static final int[][] classModels = {
		{1},
		{0},
		{2},
		{3, 4, 5, 6},
		{8},
		{4, 7},
		{4, 7},
		{9, 10, 11}
	};

	// [car class][pick] car ids: model | skin << 16
	private static final int[][] classCars = {
		{1 | 0 << 16, 1 | 1 << 16, 1 | 2 << 16, 1 | 3 << 16},
		{0 | 4 << 16, 0 | 5 << 16, 0 | 6 << 16, 0 | 7 << 16},
		{2 | 8 << 16, 2 | 9 << 16, 2 | 10 << 16, 2 | 11 << 16},
		{3 | 12 << 16, 3 | 13 << 16, 4 | 14 << 16, 4 | 15 << 16, 4 | 16 << 16, 4 | 17 << 16,
		 5 | 18 << 16, 5 | 19 << 16, 5 | 20 << 16, 5 | 21 << 16, 6 | 22 << 16, 6 | 23 << 16,
		 6 | 24 << 16, 6 | 25 << 16},
		{8 | 26 << 16, 8 | 27 << 16, 8 | 28 << 16, 8 | 29 << 16},
		{4 | 30 << 16, 4 | 31 << 16, 4 | 32 << 16, 4 | 33 << 16, 7 | 34 << 16, 7 | 35 << 16,
		 7 | 36 << 16, 7 | 37 << 16},
		{4 | 30 << 16, 4 | 31 << 16, 4 | 32 << 16, 4 | 33 << 16, 7 | 38 << 16, 7 | 36 << 16,
		 7 | 39 << 16, 7 | 37 << 16},
		{9 | 40 << 16, 9 | 41 << 16, 9 | 42 << 16, 9 | 43 << 16, 10 | 44 << 16, 10 | 45 << 16,
		 10 | 46 << 16, 10 | 47 << 16, 11 | 48 << 16, 11 | 49 << 16, 11 | 50 << 16, 11 | 51 << 16}
	};
	public static final int[] levelSizes;
	public static final int[][] levelRequirements;
	public int levelIndex;
	public int stepIndex;
	public static final int[][] slotTable = {
		{0, 1, 2, 3, 4, 5, 6, 7, 8},
		{9, 10, 11, 12, 13, 14, 15},
		{16, 17, 18, 19, 20, 21, 22, 23, 24},
		{25, 26, 27, 28, 29},
		{30, 31, 0, 1, 2, 3, 4, 5},
		{6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
		{16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28},
		{29, 30, 31, 0, 1, 2, 3, 4, 5}
	};
	public int sameCarSlot;

	static {
		levelRequirements = new int[][] {
			{12000, 2, 0, 0, 0, 1, 0, 0},
			{18000, 3, 2, 0, 1, 3, 0, 1, 4, 0, 1},
			{18000, 3, 5, 0, 2, 6, 0, 2, 7, 0, 2},
			{24000, 4, 8, 0, 3, 9, 0, 3, 10, 0, 3, 11, 0, 3},
			{24000, 4, 12, 0, 4, 13, 0, 4, 14, 0, 4, 15, 0, 4},
			{24000, 4, 16, 0, 5, 17, 0, 5, 18, 0, 5, 19, 0, 5},
			{24000, 4, 20, 0, 6, 21, 0, 6, 22, 0, 6, 23, 0, 6}
		};
		codeTable = new int[] {10000, 8000, 6000, 5000, 4000, 3000, 2000, 1000};
		levelSizes = new int[] {10, 8, 6, 5, 4, 3, 2, 1};
		int[][] unusedTable = {
			{0},
			{1, 2},
			{3},
			{4, 5},
			{6}
		};
	}

	public final void beginRace() {
		this.cleanedUp = false;
		this.loadedIds = BaseScreen.resources.sequence;
		SceneRenderer.trackBuilder.buildSegments(SceneRenderer.trackBuilder.remainingSegments());
		((Group) SceneRenderer.world).addChild(SceneRenderer.trackBuilder.getGroup());
		GameScreen.loadBackground(GameScreen.stageTable[this.currentTrack][5]);
		((Group) SceneRenderer.world).addChild(SceneRenderer.gameScreen.cameraRig.root);
		((World) SceneRenderer.world).setActiveCamera(SceneRenderer.gameScreen.cameraRig.camera);
		SceneRenderer.sceneRenderer.buildScene();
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
		BaseScreen.resources.saveStore(SceneRenderer.entryNames[0], data);
	}

	private void saveUnlockedTracks() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(4);
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(this.flags);
		byte[] data = bos.toByteArray();
		dos.close();
		BaseScreen.resources.saveStore(SceneRenderer.entryNames[2], data);
	}

	public final void advanceStep() {
		++this.subStep;
		if(this.subStep >= slotTable[this.stageIndex].length) {
			this.subStep = 0;
			++this.stageIndex;
			if(this.stageIndex >= 8) {
				this.resetProgress();
			}
		}

		this.currentTrack = this.currentTrackId();

		try {
			this.saveProgress();
			this.saveUnlockedTracks();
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
			this.setDriverNames(this.stageIndex);

			for(int slot = 0; slot < 8; ++slot) {
				this.savedDriverNameIds[slot] = this.driverNameIds[slot];
			}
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
		this.setDriverNames(currentPuzzle);
	}

	public final void preloadStage() {
		SceneRenderer.trackBuilder.load(GameScreen.stageTable[this.currentTrack]);
		GameScreen.trackReady = true;
	}

	public final int saveAll() {
		try {
			if(this.bestTimes[0][0] > 0) {
				this.saveResults();
			}

			if(this.stageIndex > 0 || this.subStep > 0) {
				this.saveProgress();
			}

			this.saveUnlockedTracks();
			{// save mode settings
				ByteArrayOutputStream bos = new ByteArrayOutputStream(24);
				DataOutputStream dos = new DataOutputStream(bos);
	
				for(int mode = 0; mode < 6; ++mode) {
					dos.writeInt(SceneRenderer.levelFlags[mode]);
				}
	
				byte[] data = bos.toByteArray();
				dos.close();
				BaseScreen.resources.saveStore(SceneRenderer.entryNames[3], data);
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

	private void unlockTrack(int track) {
		if(track < 32) {
			this.flags |= 1 << track;
		}

	}

	public final void clearFlags() {
		this.flags = -1;
	}

	public final boolean isFlagClear(int track) {
		return (this.flags & 1 << track) == 0;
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

	public final int generateRound() { // Picks the cars of a race and loads them
		if(this.phase == 0) {
			this.currentPuzzle = levelRequirements[this.levelIndex][2 + this.stepIndex * 3 + 2];
		}

		int carClass = this.currentPuzzle;
		int playerCar = this.shapeId;
		int carCount = classCars[carClass].length;
		int modelCount = classModels[carClass].length;
		boolean[] used = new boolean[carCount];

		for(int choice = 0; choice < carCount; ++choice) {
			used[choice] = false;
		}

		int[] pairs = new int[6];

		for(int pair = 0; pair < 6; pair += 2) {
			int pick = BaseScreen.random.nextInt(carCount);
			if(modelCount >= 4 && (classCars[carClass][pick] & 255) == (playerCar & 255)
					|| modelCount < 4 && classCars[carClass][pick] == playerCar || used[pick]) {
				pair -= 2;
			} else {
				pairs[pair] = classCars[carClass][pick];
				pairs[pair + 1] = pairs[pair];
				if(modelCount >= 4) {
					for(int choice = 0; choice < carCount; ++choice) {
						if((classCars[carClass][choice] & 255) == (pairs[pair] & 255)) {
							used[choice] = true;
						}
					}
				} else {
					used[pick] = true;
				}
			}
		}

		this.sameCarSlot = BaseScreen.random.nextInt(7);
		this.carModels[this.sameCarSlot] = playerCar & 255;
		this.carModels[7] = playerCar & 255;
		this.carIds[this.sameCarSlot] = playerCar;
		this.carIds[7] = playerCar;

		for(int slot = 0; slot < 7; ++slot) {
			if(slot != this.sameCarSlot) {
				int pick = BaseScreen.random.nextInt(6);
				if(pairs[pick] > 0) {
					this.carModels[slot] = pairs[pick] & 255;
					this.carIds[slot] = pairs[pick];
					pairs[pick] = 0;
				} else {
					--slot;
				}
			}
		}

		if(this.phase == 2) {
			this.setDriverNames(this.currentPuzzle);
		}

		int track = this.currentTrack;
		long[] roster = new long[GameScreen.stageTable[track].length + GameScreen.fontIds.length + this.carModels.length + this.carIds.length];
		int slot = 0;

		System.arraycopy(GameScreen.stageTable[track], 0, roster, 0, GameScreen.stageTable[track].length);
		System.arraycopy(GameScreen.fontIds, 0, roster, GameScreen.stageTable[track].length, GameScreen.fontIds.length);

		// each car adds its model key followed by its appearance key
		for(int pos = GameScreen.fontIds.length + GameScreen.stageTable[track].length; pos < roster.length; ++slot) {
			long[] modelKeys;
			if(slot != 7) {
				modelKeys = SceneRenderer.longsV;
			} else {
				modelKeys = SceneRenderer.longsA;
			}

			roster[pos] = modelKeys[this.carModels[slot]];
			++pos;
			roster[pos] = SceneRenderer.durationsB[this.carIds[slot] >> 16];
			++pos;
		}

		GameScreen.trackReady = false;
		BaseScreen.resources.load(roster);
		return 0;
	}

	public final boolean recordResult(int place) {
		int prize = codeTable[place];
		if(prize > this.bestTimes[this.levelIndex][this.stepIndex]) {
			this.bestTimes[this.levelIndex][this.stepIndex] = prize;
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

		int slot=0;

		while(slot<8) {
			dos.writeInt(this.driverNameIds[slot]);
			dos.writeInt(this.slotScores[slot]);
			++slot;
		}

		dos.writeInt(this.stageIndex);
		dos.writeInt(this.subStep);
		byte[] data = bos.toByteArray();
		dos.close();
		BaseScreen.resources.saveStore(SceneRenderer.entryNames[1], data);
	}

	public final void resetProgress() {
		SceneResourceLoader.deleteStore(SceneRenderer.entryNames[1]);

		for(int slot = 0; slot < 8; ++slot) {
			this.slotScores[slot] = 0;
		}

		this.subStep = 0;
		this.stageIndex = 0;
		this.setDriverNames(1);
	}

	public final void resetAllResults() {
		SceneResourceLoader.deleteStore(SceneRenderer.entryNames[0]);

		for(int level = 0; level < 7; ++level) {
			for(int step = 0; step < 4; ++step) {
				this.bestTimes[level][step] = -1;
			}
		}

		this.stepIndex = 0;
		this.levelIndex = 0;
		this.setDriverNames(0);
	}

	public final void selectStage(int cup) {
		this.currentPuzzle = cup;
		if(this.stageIndex > 0 || this.subStep > 0) {
			this.restoreSlotState();
		} else {
			this.setDriverNames(cup);
			this.currentTrack = slotTable[this.currentPuzzle][0];

			for(int slot = 0; slot < 8; ++slot) {
				this.savedDriverNameIds[slot] = this.driverNameIds[slot];
				this.slotTimes[slot][0] = (long)this.driverNameIds[slot];
				this.slotTimes[slot][1] = 0L;
				this.slotScores[slot] = 0;
			}

		}
	}

	public final void restoreSlotState() {
		this.currentPuzzle = this.stageIndex;
		this.currentTrack = slotTable[this.stageIndex][this.subStep];

		for(int slot = 0; slot < 8; ++slot) {
			this.driverNameIds[slot] = this.savedDriverNameIds[slot];
			this.slotTimes[slot][0] = (long)this.savedDriverNameIds[slot];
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
			this.slotTimes[this.ranks[slot]][0] = (long)this.driverNameIds[slot];
			this.slotTimes[this.ranks[slot]][1] = this.finishTimes[slot];
		}

	}

	private void setDriverNames(int carClass) {
		for(int slot = 0; slot < 7; ++slot) {
			this.driverNameIds[slot] = 22 + carClass * 8 + slot;
		}

		this.driverNameIds[7] = 21;
	}

	public final void onCarCrossed(int slot) {
		if(slot != 7 || this.lapCounts[7] <= 0 || ((VehicleController)this.drivers[7]).halfwayReached) {
			++this.lapCounts[slot];
			if(this.lapCounts[slot] >= 2) {
				this.lapTimes[slot] = SceneRenderer.bestTime - this.lastTimes[slot];
				this.lastTimes[slot] = SceneRenderer.bestTime;
				if(slot == 7) {
					((VehicleController)this.drivers[7]).halfwayReached = false;
					if(this.lapTimes[slot] < SceneRenderer.bestLapMillis) {
						SceneRenderer.bestLapMillis = this.lapTimes[slot];
						System.currentTimeMillis();
					}
				}

				if(this.lapCounts[slot] > SceneRenderer.levelFlags[5]) {
					this.finishTimes[slot] = SceneRenderer.bestTime;
					if(slot == 7) {
						this.carSlots[7].remove(this.drivers[7]);
						this.carSlots[7].remove(this.autopilot);
						this.autopilot.waypointIndex = ((VehicleController)this.drivers[7]).segmentIndex;
						this.autopilot.advanceWaypoint();
						this.autopilot.stop();
						this.carSlots[7].add(this.autopilot);
						SceneRenderer.screenMode = 2;
					}
				}
			}

		}
	}

	public static Group buildCarGroup(int carId, int mode) {
		long[] modelKeys;
		if(mode != 0) {
			if(mode == 1) {
				modelKeys = SceneRenderer.longsA;
			} else {
				modelKeys = SceneRenderer.longsE;
			}
		} else {
			modelKeys = SceneRenderer.longsV;
		}

		long modelKey = modelKeys[carId & 255];
		Group group = BaseScreen.resources.duplicateGroup(modelKey, 1);
		long appearanceKey = SceneRenderer.durationsB[carId >> 16];
		Appearance appearance = BaseScreen.resources.loadAppearance(appearanceKey);
		Mesh mesh = (Mesh)group.find(2);
		mesh.setAppearance(0, appearance);
		if(mode > 1) {
			Material material = new Material();
			material.setColor(3072, -8355712);
			material.setColor(8192, -1);
			material.setColor(4096, -10197916);
			material.setShininess(128.0F);
			appearance.setMaterial(material);

			for(int i = 0; i < group.getChildCount(); ++i) {
				Node kid = group.getChild(i);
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

	public final boolean isAvailable(int store) {
		switch(store) {
		case 0:
			if(this.bestTimes[0][0] > 0) {
				return true;
			}

			return SceneResourceLoader.storeExists(SceneRenderer.entryNames[0]);
		case 1:
			if(this.stageIndex > 0 || this.subStep > 0) {
				return true;
			}

			return SceneResourceLoader.storeExists(SceneRenderer.entryNames[1]);
		default:
			return SceneResourceLoader.storeExists(SceneRenderer.entryNames[store]);
		}
	}

	public final void endRace() {
		if(!this.cleanedUp) {
			SceneRenderer.trackBuilder.release();
			SceneRenderer.sceneRenderer.releaseNodes();
			int slot = 0;

			while(slot < 8) {
				this.finishTimes[slot] = 0L;
				this.lapCounts[slot] = 0;
				this.lastTimes[slot] = 0L;
				this.carSlots[slot].detach();
				++slot;
			}

			int entry = 0;
			((Group) SceneRenderer.world).removeChild(SceneRenderer.gameScreen.cameraRig.root);
			this.lapCounts[0] = 1;

			// keep the shared stage resources loaded
			while(entry < this.loadedIds.length) {
				int i = 0;

				while(i < GameScreen.stageIds.length) {
					if(this.loadedIds[entry] == GameScreen.stageIds[i]) {
						this.loadedIds[entry] = 0L;
					}
					++i;
				}
				++entry;
			}

			BaseScreen.resources.unloadEntries(this.loadedIds);
			this.loadedIds = null;
			SceneResourceLoader.collectGarbage();
			this.cleanedUp = true;
		}

	}

	public final void setupRace() {
		Vec3 laneStep = new Vec3(SceneRenderer.trackBuilder.sideDirection);
		Vec3 rowStep = new Vec3(SceneRenderer.trackBuilder.trackDirection);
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
			int carId;
			if(slot != 7) {
				mode = 0;
				carId = this.carModels[slot] | this.carIds[slot];
			} else {
				carId = this.carModels[slot] | this.carIds[slot];
				mode = 1;
			}

			Group group = buildCarGroup(carId, mode);
			this.carSlots[slot].attach(group);
			offset.set(rowStep);
			offset.scale(slot);
			// alternate cars between the two sides of the grid
			if(slot % 2 != 0) {
				offset.addTo(laneStep);
			} else {
				offset.subtractFrom(laneStep);
			}

			SceneRenderer.board.get(this.carSlots[slot].slotIndex).simulate(SceneRenderer.trackBuilder.playerStartPos.x + offset.x, SceneRenderer.trackBuilder.playerStartPos.y + offset.y, SceneRenderer.trackBuilder.playerStartPos.z + offset.z, SceneRenderer.trackBuilder.startHeading);
			SceneRenderer.board.get(this.carSlots[slot].slotIndex).loadSetup(this.carModels[slot]);
			if(slot >= 7) {
				((VehicleController)this.drivers[7]).reset();
				this.autopilot.reset();
				this.carSlots[7].remove(this.autopilot);
				this.carSlots[7].remove(this.drivers[7]);
				this.carSlots[7].add(this.drivers[7]);
			} else {
				AiDriver.setSpeedFactor(this.currentTrack);
				((AiDriver)this.drivers[slot]).reset();
				Car followCar = ((AiDriver)this.drivers[slot]).followTarget;
			}

			SceneRenderer.board.get(this.carSlots[slot].slotIndex).resetToStart();
			++slot;
		}

		for(int index = 0; index < 8; ++index) {
			this.lapCounts[index] = 0;
			this.lapTimes[index] = 0L;
			this.lastTimes[index] = 0L;
			this.finishTimes[index] = 0L;
		}

		this.raceProgress = 0;
		float closest = Float.MAX_VALUE;
		this.pathEnd = SceneRenderer.trackBuilder.splines[0].length - 1;
		Vec3 delta = new Vec3();

		for(int step = 1; step < 50; ++step) {
			delta.subtract(SceneRenderer.trackBuilder.splines[0][SceneRenderer.trackBuilder.splines[0].length - step], SceneRenderer.board.get(7).position);
			float distance = delta.length();
			if(distance < closest) {
				closest = distance;
				this.nearestStep = step;
			}
		}

		SceneRenderer.gameScreen.chaseCamera.setTransform(SceneRenderer.gameScreen.transform);
		float base = SceneRenderer.board.get(7).setupValues[18];
		SceneRenderer.gameScreen.chaseCamera.setEyeOffset(base + 40.0F, SceneRenderer.board.get(7).setupValues[20] + 7.0F, base + 40.0F);
		SceneRenderer.gameScreen.chaseCamera.setLookOffset(0.0F, SceneRenderer.board.get(7).setupValues[20] + (7.0F - (base + 40.0F) / 12.75F), 0.0F);
		this.playerRank = 7;
		SceneRenderer.screenMode = 0;
		this.countdownMs = 5000;
		SceneRenderer.countdownEnd = System.currentTimeMillis() + (long)this.countdownMs;
		SceneRenderer.bestLapMillis = Long.MAX_VALUE;
		SceneRenderer.bestTime = 0L;
	}

	public final int updateRace() {
		int result;

		phaseSwitch:
		switch(SceneRenderer.screenMode) {
		case 0:
			SceneRenderer.timestampV = SceneRenderer.countdownEnd - System.currentTimeMillis();
			if(SceneRenderer.timestampV < 1L) {
				SceneRenderer.levelTime = System.currentTimeMillis();
				SceneRenderer.screenMode = 1;
				SceneRenderer.countdownEnd = System.currentTimeMillis() + 1000;
				SceneRenderer.timestampV = 1000;
				SceneRenderer.gameScreen.chaseCamera.setCar(SceneRenderer.board.get(this.carSlots[7].slotIndex));
			} else {
				Vec3 from = new Vec3(SceneRenderer.trackBuilder.splines[1][this.pathEnd - (this.nearestStep + 2)]);
				Vec3 to = new Vec3(SceneRenderer.trackBuilder.splines[1][this.pathEnd - (this.nearestStep + 1)]);
				from.y += 100.0F;
				to.y += 60.0F;
				int lookStep = 0;
				if(this.nearestStep > 1) {
					lookStep = this.nearestStep - 1;
				}

				this.flybyEye = CarModel.catmullRom(from, to, SceneRenderer.board.get(this.carSlots[7].slotIndex).position, SceneRenderer.trackBuilder.splines[1][this.pathEnd - lookStep], this.flybyProgress);
				if(this.flybyProgress < 1.0F) {
					this.flybyProgress = 1.0F - SceneRenderer.timestampV / 9000.0F;
					Vec3 eye = this.flybyEye;
					this.cameraTarget.set(SceneRenderer.board.get(this.carSlots[7].slotIndex).position.x, SceneRenderer.board.get(this.carSlots[7].slotIndex).position.y, SceneRenderer.board.get(this.carSlots[7].slotIndex).position.z);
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
					SceneRenderer.gameScreen.transform.set(this.cameraMatrix);
					result = 0;
					break phaseSwitch;
				}
			}

			result = 0;
			break;
		case 1:
			if(SceneRenderer.timestampV > 0L) {
				SceneRenderer.timestampV = SceneRenderer.countdownEnd - System.currentTimeMillis();
			}

			SceneRenderer.bestTime = System.currentTimeMillis() - SceneRenderer.levelTime;
			this.lapTimes[7] = 0L;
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
							if(point >= SceneRenderer.trackBuilder.pointsPositions.length) {
								point = 0;
							}

							Vec3 midpoint = new Vec3();
							Vec3.difference(midpoint, SceneRenderer.trackBuilder.pointsPositions[point + 1], SceneRenderer.trackBuilder.pointsPositions[point]);
							midpoint.scale(0.5F);
							Vec3.sum(midpoint, midpoint, SceneRenderer.trackBuilder.pointsPositions[point]);
							float playerDistance = Vec3.distance(SceneRenderer.board.get(7).position, midpoint);
							if(!(Vec3.distance(SceneRenderer.board.get(slot).position, midpoint) < playerDistance)) {
								continue;
							}
						}
					}

					++this.playerRank;
				}
			}

			if(this.raceProgress >= 1600) {
				this.finishTimes[7] = SceneRenderer.bestTime;
				this.raceProgress = 1600;
				SceneRenderer.screenMode = 2;
			}
			result = 0;
			break;
		case 2:
			if(this.raceProgress > 1600) {
				this.raceProgress = 1600;
			}

			SceneRenderer.bestTime = System.currentTimeMillis() - SceneRenderer.levelTime;
			if(SceneRenderer.bestTime > this.finishTimes[7] + 5000 && !this.fadeStarted) {
				BaseScreen.requestState(16, 0);
				this.fadeStarted = true;
			}

			if(this.fadeStarted && !BaseScreen.hasKeyHeld()) {
				this.fadeStarted = false;
				this.carSlots[7].remove(this.autopilot);
				this.carSlots[7].add(this.drivers[7]);
				if(this.raceProgress != 1600) {
					// estimate the finish times of the cars still racing
					for(int slot = 0; slot < 7; ++slot) {
						if(this.finishTimes[slot] == 0L) {
							long remaining = (long)((float)(SceneRenderer.bestTime - this.lastTimes[slot]) / SceneRenderer.board.get(slot).speed() * (float)SceneRenderer.trackBuilder.pointsPositions.length - this.lapTimes[7]);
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
						this.unlockTrack(this.currentTrack);
					}

					switch(this.phase) {
					case 0:
						SceneRenderer.screenMode = 0;
						SceneRenderer.sceneRenderer.enterSection(55);
						BaseScreen.screenState = 10;
						break;
					case 1:
						SceneRenderer.screenMode = 0;
						SceneRenderer.sceneRenderer.enterSection(79);
						this.endRace();
						BaseScreen.screenState = 14;
						break;
					case 2:
						SceneRenderer.screenMode = 0;
						SceneRenderer.sceneRenderer.enterSection(91);
						BaseScreen.screenState = 10;
					}
				} else {
					SceneRenderer.screenMode = 0;
					SceneRenderer.sceneRenderer.enterSection(100);
					BaseScreen.screenState = 10;
				}

				BaseScreen.setState(16, 0);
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
		this.flybyEye = new Vec3();
		this.bestTimes = new int[7][4];
		this.slotTimes = new long[8][2];
		this.slotScores = new int[8];
		this.savedDriverNameIds = new int[8];
		new Vec3();
		this.carSlots = new CarSlot[8];
		this.drivers = new Updatable[8];
		this.carModels = new int[8];
		this.carIds = new int[8];
		this.finishTimes = new long[8];
		this.driverNameIds = new int[8];
		this.ranks = new int[8];
		this.cameraTarget = new Vec3();
		this.forwardVector = new Vec3();
		this.rightVector = new Vec3();
		this.upVector = new Vec3();
		this.cameraMatrix = new float[16];
		this.fadeStarted = false;

		int index=0;
		while(index<8) {
			this.carSlots[index] = new CarSlot();
			this.carSlots[index].init(SceneRenderer.world, null, index);
			SceneRenderer.board.add(this.carSlots[index]);
			if(index == 7) {
				this.drivers[index] = new VehicleController();
				((VehicleController)this.drivers[index]).init(SceneRenderer.board.get(this.carSlots[index].slotIndex));
				this.autopilot = new AiDriver();
				this.autopilot.init(SceneRenderer.board.get(this.carSlots[index].slotIndex));
			} else {
				this.drivers[index] = new AiDriver();
				((AiDriver)this.drivers[index]).init(SceneRenderer.board.get(this.carSlots[index].slotIndex));
			}

			this.carSlots[index].add(this.drivers[index]);
			ControllerUpdater updater = new ControllerUpdater();
			updater.slot = this.carSlots[index];
			this.carSlots[index].add(updater);
			SceneRenderer.layer.add(this.carSlots[index]);
			++index;
		}


		this.lapCounts = new int[8];
		this.lapTimes = new long[8];
		this.lastTimes = new long[8];
		SceneRenderer.levelFlags = new int[6];
		int resultsStatus;

		try {
			byte[] data = SceneResourceLoader.readStore(SceneRenderer.entryNames[0]);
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
				byte[] data = SceneResourceLoader.readStore(SceneRenderer.entryNames[1]);
				if(data != null) {
					ByteArrayInputStream bis = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bis);

					for(int slot = 0; slot < 8; ++slot) {
						this.savedDriverNameIds[slot] = dis.readInt();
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
					byte[] data = SceneResourceLoader.readStore(SceneRenderer.entryNames[2]);
					if(data != null) {
						ByteArrayInputStream bis = new ByteArrayInputStream(data);
						DataInputStream dis = new DataInputStream(bis);
						this.flags = dis.readInt();
						dis.close();
						SceneResourceLoader.collectGarbage();
					} else {
						SceneResourceLoader.deleteStore(SceneRenderer.entryNames[2]);
						this.flags = 0;
						this.unlockTrack(7);
						this.unlockTrack(9);
						this.unlockTrack(14);
					}
					flagsStatus = 0;
				} catch (IOException e) {
					flagsStatus = -1;
				}

				if(flagsStatus == 0) {
					int modesStatus;
					try {
						byte[] data = SceneResourceLoader.readStore(SceneRenderer.entryNames[3]);
						if(data == null) {
							SceneRenderer.levelFlags[0] = 0;
							SceneRenderer.levelFlags[1] = 0;
							SceneRenderer.levelFlags[3] = 1;
							SceneRenderer.levelFlags[2] = 1;
							SceneRenderer.levelFlags[5] = 2;
						} else {
							ByteArrayInputStream bis = new ByteArrayInputStream(data);
							DataInputStream dis = new DataInputStream(bis);

							for(int mode = 0; mode < 6; ++mode) {
								SceneRenderer.levelFlags[mode] = dis.readInt();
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
