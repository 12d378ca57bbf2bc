/*
 * Runs single races and the progress that spans them: championship levels, cups made of
 * consecutive tracks, and free races. prepareRace picks the eight cars and queues their resources.
 * beginRace builds the track and calls setupRace, which places the cars on the grid. updateRace is
 * then called each frame and steps through raceState 0 (countdown fly-by), 1 (racing) and 2
 * (finished), while onCarCrossed counts laps, and endRace releases the race. Slot 7 is the player
 * and slots 0–6 are rivals, indexing every per-slot array. Four stores are read in initialize and
 * written by the save methods in the same int order.
 */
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
	/**
	 * Driver name ids for the cup in progress, persisted by saveProgress and copied back into
	 * driverNameIds by restoreSlotState.
	 */
	public int[] savedDriverNameIds;
	private Vec3 cameraTarget;
	/**
	 * Best prize won per [level][step]; -1 marks a step never raced, which isLevelComplete skips
	 * and recordResult treats as unfinished.
	 */
	public int[][] bestPrizes;
	/**
	 * Result table indexed by place: [place][0] is a driver name id, [1] is a finish time after
	 * applyRanks or cup points after computeRanks.
	 */
	public long[][] standings;
	public int[] cupPoints;
	/**
	 * Prize money by finishing place, 0 being first; recordResult keeps the highest per step.
	 */
	public static final int[] placePrizes;
	/**
	 * Bit set with one bit per track number; bit n set means track n is unlocked.
	 */
	public int unlockedTracks;
	private int[] driverNameIds;
	public int placeIndex;
	public int playerRank;
	public int cupIndex;
	public int cupRace;
	public int currentTrack;
	public int gameMode;
	/**
	 * Player damage; updateRace ends the race as a wreck once it reaches 1600 and clamps it there.
	 */
	public int damage;
	private float[] cameraMatrix;
	private int[] ranks;
	/**
	 * Slot 7 holds a VehicleController and slots 0–6 hold AiDriver instances, so casts elsewhere
	 * rely on this layout.
	 */
	public Updatable[] drivers;
	public CarSlot[] carSlots;
	private Vec3 upVector;
	public int[] lapCounts;
	public long[] lapStartTimes;
	public long[] finishTimes;
	public long[] lapTimes;
	private Vec3 flybyEye;
	private Vec3 forwardVector;
	private int[] carModels;
	private int[] carIds;
	private boolean fadeStarted;
	private Vec3 rightVector;
	private long[] loadedIds;
	/**
	 * Steps back from the end of splines[0] to the point nearest the player's grid position, found
	 * in setupRace and used by the countdown fly-by.
	 */
	private int nearestStep;
	private int pathEnd;
	private boolean cleanedUp;
	/**
	 * Second controller for the player's car that replaces the VehicleController after the player
	 * finishes, so the car keeps driving.
	 */
	private AiDriver autopilot;
	private float flybyProgress;
	public int carClass;
	private int countdownMs;
	public int playerCarId;

	// The first character holds the length, the following characters hold the values.
	public static int[] parseIntArray(int start, String rawString) {
		// Reads no bounds: if the string is shorter than start + 1 + length, charAt throws.
		// Example: start 0 with characters of code 2, 5, 7 gives {5, 7}.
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
	
	/**
	 * Models available per car class; classes with four or more models make prepareRace exclude
	 * rivals by model rather than by exact car.
	 */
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
	/**
	 * Cup points by finishing place, 0 being first, added to cupPoints after each cup race.
	 */
	public static final int[] placePoints;
	/**
	 * Per level: [0] total prize needed to complete it, [1] number of steps, then three ints per
	 * step whose first is the track and third the car class. Example: level 1, step 1 reads index
	 * 5 (track 3) and index 7 (class 1).
	 */
	public static final int[][] levelRequirements;
	public int levelIndex;
	public int stepIndex;
	/**
	 * Track sequence of each cup; cupIndex picks the row and cupRace the position in it.
	 */
	public static final int[][] cupTracks = {
		{0, 1, 2, 3, 4, 5, 6, 7, 8},
		{9, 10, 11, 12, 13, 14, 15},
		{16, 17, 18, 19, 20, 21, 22, 23, 24},
		{25, 26, 27, 28, 29},
		{30, 31, 0, 1, 2, 3, 4, 5},
		{6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
		{16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28},
		{29, 30, 31, 0, 1, 2, 3, 4, 5}
	};
	/**
	 * Rival slot that gets the same car as the player, chosen at random in prepareRace.
	 */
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
		placePrizes = new int[] {10000, 8000, 6000, 5000, 4000, 3000, 2000, 1000};
		placePoints = new int[] {10, 8, 6, 5, 4, 3, 2, 1};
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
		// Remembers the keys currently loaded so endRace can unload them later.
		this.loadedIds = BaseScreen.resources.sequence;
		// Finishes building any track segments still pending before the group is added to the
		// world.
		SceneRenderer.trackBuilder.buildSegments(SceneRenderer.trackBuilder.remainingSegments());
		((Group) SceneRenderer.world).addChild(SceneRenderer.trackBuilder.getGroup());
		GameScreen.loadBackground(GameScreen.trackKeys[this.currentTrack][5]);
		((Group) SceneRenderer.world).addChild(SceneRenderer.gameScreen.cameraRig.root);
		((World) SceneRenderer.world).setActiveCamera(SceneRenderer.gameScreen.cameraRig.camera);
		SceneRenderer.sceneRenderer.buildMinimap();
		// setupRace needs the track built above, since it reads its start position, directions and
		// splines.
		this.setupRace();
	}

	private void saveResults() throws IOException {
		// 7×4 prizes plus two indices are 30 ints, exactly the 120 bytes reserved. initialize
		// reads them back in this order.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(120);
		DataOutputStream dos = new DataOutputStream(bos);
		for(int level = 0; level < 7; level++) {
			for(int step = 0; step < 4; step++) {
				dos.writeInt(this.bestPrizes[level][step]);
			}
		}

		dos.writeInt(this.levelIndex);
		dos.writeInt(this.stepIndex);
		byte[] data = bos.toByteArray();
		dos.close();
		BaseScreen.resources.saveStore(SceneRenderer.storeNames[0], data);
	}

	private void saveUnlockedTracks() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(4);
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(this.unlockedTracks);
		byte[] data = bos.toByteArray();
		dos.close();
		BaseScreen.resources.saveStore(SceneRenderer.storeNames[2], data);
	}

	/**
	 * Moves to the next race of the cup, rolling into the next cup after the last track. Past the
	 * eighth cup, all cup progress is reset. Save failures are ignored.
	 */
	public final void nextCupRace() {
		++this.cupRace;
		if(this.cupRace >= cupTracks[this.cupIndex].length) {
			this.cupRace = 0;
			++this.cupIndex;
			if(this.cupIndex >= 8) {
				this.resetProgress();
			}
		}

		// Recomputed after the wrap so the track matches the new cupIndex and cupRace, including
		// the reset case where both are 0.
		this.currentTrack = this.currentTrackId();

		try {
			this.saveProgress();
			this.saveUnlockedTracks();
		} catch (IOException e) {
		}

	}

	/**
	 * Starts the next cup with zeroed points and new rival names. It returns false and stays on
	 * the last cup when there is none.
	 */
	public final boolean nextCup() {
		boolean hasNext = true;
		++this.cupIndex;
		this.cupRace = 0;

		for(int slot = 0; slot < 8; ++slot) {
			this.cupPoints[slot] = 0;
		}

		if(this.cupIndex >= 8) {
			// Steps back so cupIndex stays a valid row of cupTracks.
			--this.cupIndex;
			hasNext = false;
		} else {
			this.setDriverNames(this.cupIndex);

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

	public final void selectChampionshipRace() {
		// Reads the current step's triple from levelRequirements: +2 is the car class and +0 the
		// track.
		this.carClass = levelRequirements[levelIndex][2 + 3 * stepIndex + 2];
		this.currentTrack = levelRequirements[levelIndex][2 + 3 * stepIndex];
		this.setDriverNames(carClass);
	}

	public final void preloadStage() {
		SceneRenderer.trackBuilder.load(GameScreen.trackKeys[this.currentTrack]);
		// Cleared again by prepareRace before it queues the car resources.
		GameScreen.trackReady = true;
	}

	public final int saveAll() {
		try {
			// Results are saved only once the first step has a positive prize, so an untouched
			// table is not written.
			if(this.bestPrizes[0][0] > 0) {
				this.saveResults();
			}

			if(this.cupIndex > 0 || this.cupRace > 0) {
				this.saveProgress();
			}

			this.saveUnlockedTracks();
			{// save mode settings
				// Six option ints are 24 bytes, read back by initialize in the same order.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(24);
				DataOutputStream dos = new DataOutputStream(bos);
	
				for(int mode = 0; mode < 6; ++mode) {
					dos.writeInt(SceneRenderer.options[mode]);
				}
	
				byte[] data = bos.toByteArray();
				dos.close();
				BaseScreen.resources.saveStore(SceneRenderer.storeNames[3], data);
			}
			SceneResourceLoader.collectGarbage();
			// Returns 0 on success and -1 if any store write threw.
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public final int currentTrackId() {
		return cupTracks[this.cupIndex][this.cupRace];
	}

	private void unlockTrack(int track) {
		// Only 32 bits fit in the int; higher track numbers are ignored.
		if(track < 32) {
			this.unlockedTracks |= 1 << track;
		}

	}

	public final void unlockAllTracks() {
		// -1 has all 32 bits set, so every track reads as unlocked.
		this.unlockedTracks = -1;
	}

	public final boolean isTrackLocked(int track) {
		return (this.unlockedTracks & 1 << track) == 0;
	}

	public final boolean isLevelComplete(int level) {
		int total = 0;

		// Adds only steps that were raced. Example: level 0 needs 12000 from 2 steps, so 1st place
		// (10000) plus 3rd place (6000) = 16000 completes it.
		for(int step = 0; step < levelRequirements[level][1]; ++step) {
			if(this.bestPrizes[level][step] != -1) {
				total += this.bestPrizes[level][step];
			}
		}

		return total >= levelRequirements[level][0];
	}

	public final boolean isPlayerLeading() {
		// The player is leading only if no rival has strictly more points, so ties count as
		// leading. When a rival is ahead, cupRace is rewound to 0 as a side effect.
		for(int slot = 0; slot < 7; ++slot) {
			if(this.cupPoints[slot] > this.cupPoints[7]) {
				this.cupRace = 0;
				return false;
			}
		}

		return true;
	}

	public final int prepareRace() { // Picks the cars of a race and loads them
		if(this.gameMode == 0) {
			// Championship mode takes the car class from the current level step; other modes keep
			// the class chosen earlier.
			this.carClass = levelRequirements[this.levelIndex][2 + this.stepIndex * 3 + 2];
		}

		int carClass = this.carClass;
		int playerCar = this.playerCarId;
		int carCount = classCars[carClass].length;
		int modelCount = classModels[carClass].length;
		boolean[] used = new boolean[carCount];

		for(int choice = 0; choice < carCount; ++choice) {
			used[choice] = false;
		}

		// Three distinct rival cars, each stored twice so that two grid slots get each one.
		int[] pairs = new int[6];

		// Retries with pair -= 2 until a pick is acceptable. This needs at least three acceptable
		// entries in the class, or the loop never ends; class 0, for example, has four entries,
		// leaving three once the player's car is excluded.
		for(int pair = 0; pair < 6; pair += 2) {
			int pick = BaseScreen.random.nextInt(carCount);
			// With four or more models, a rival may not share the player's model. Otherwise it may
			// not be the player's exact car id. In both cases an entry already used is rejected.
			if(modelCount >= 4 && (classCars[carClass][pick] & 255) == (playerCar & 255)
					|| modelCount < 4 && classCars[carClass][pick] == playerCar || used[pick]) {
				pair -= 2;
			} else {
				pairs[pair] = classCars[carClass][pick];
				pairs[pair + 1] = pairs[pair];
				if(modelCount >= 4) {
					// Marks every entry with this model as used, so no two pairs share a model.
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

		// One random rival slot from 0 to 6 drives the player's own car, giving seven rivals from
		// three pairs plus this copy.
		this.sameCarSlot = BaseScreen.random.nextInt(7);
		this.carModels[this.sameCarSlot] = playerCar & 255;
		this.carModels[7] = playerCar & 255;
		this.carIds[this.sameCarSlot] = playerCar;
		this.carIds[7] = playerCar;

		for(int slot = 0; slot < 7; ++slot) {
			if(slot != this.sameCarSlot) {
				// Draws the six pair entries in random order. 0 marks a taken entry, which works
				// because every classCars value is nonzero, and a taken draw retries the same
				// slot.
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

		if(this.gameMode == 2) {
			this.setDriverNames(this.carClass);
		}

		int track = this.currentTrack;
		// Track keys, then font ids, then two keys per car slot, which is why the car part is
		// carModels.length + carIds.length long.
		long[] roster = new long[GameScreen.trackKeys[track].length + GameScreen.fontIds.length + this.carModels.length + this.carIds.length];
		int slot = 0;

		System.arraycopy(GameScreen.trackKeys[track], 0, roster, 0, GameScreen.trackKeys[track].length);
		System.arraycopy(GameScreen.fontIds, 0, roster, GameScreen.trackKeys[track].length, GameScreen.fontIds.length);

		// each car adds its model key followed by its appearance key
		for(int pos = GameScreen.fontIds.length + GameScreen.trackKeys[track].length; pos < roster.length; ++slot) {
			long[] modelKeys;
			if(slot != 7) {
				// The player's slot uses its own model key table; rivals share the rival table.
				modelKeys = SceneRenderer.rivalModelKeys;
			} else {
				modelKeys = SceneRenderer.playerModelKeys;
			}

			roster[pos] = modelKeys[this.carModels[slot]];
			++pos;
			// The skin index is the car id's upper half, shifted down by 16.
			roster[pos] = SceneRenderer.carSkinKeys[this.carIds[slot] >> 16];
			++pos;
		}

		GameScreen.trackReady = false;
		BaseScreen.resources.load(roster);
		return 0;
	}

	public final boolean recordResult(int place) {
		int prize = placePrizes[place];
		// Keeps only the best prize per step, so a worse result never lowers it.
		if(prize > this.bestPrizes[this.levelIndex][this.stepIndex]) {
			this.bestPrizes[this.levelIndex][this.stepIndex] = prize;
		}

		++this.stepIndex;
		// Clamps to the last step so stepIndex stays a valid column for this level.
		if(this.stepIndex >= levelRequirements[this.levelIndex][1]) {
			this.stepIndex = levelRequirements[this.levelIndex][1] - 1;
		}

		try {
			this.saveResults();
		} catch (IOException e) {
		}

		int level = this.levelIndex;

		// The level counts as finished only when every step has been raced, whatever the prize
		// total.
		for(int step = 0; step < levelRequirements[level][1]; ++step) {
			if(this.bestPrizes[level][step] == -1) {
				return false;
			}
		}

		return true;
	}

	private void saveProgress() throws IOException {
		// Eight name/points pairs plus cupIndex and cupRace are 18 ints, the 72 bytes reserved.
		// initialize reads them in this order.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(72);
		DataOutputStream dos = new DataOutputStream(bos);

		int slot=0;

		while(slot<8) {
			dos.writeInt(this.driverNameIds[slot]);
			dos.writeInt(this.cupPoints[slot]);
			++slot;
		}

		dos.writeInt(this.cupIndex);
		dos.writeInt(this.cupRace);
		byte[] data = bos.toByteArray();
		dos.close();
		BaseScreen.resources.saveStore(SceneRenderer.storeNames[1], data);
	}

	public final void resetProgress() {
		SceneResourceLoader.deleteStore(SceneRenderer.storeNames[1]);

		for(int slot = 0; slot < 8; ++slot) {
			this.cupPoints[slot] = 0;
		}

		this.cupRace = 0;
		this.cupIndex = 0;
		// Cup 0 names are generated from class 1.
		this.setDriverNames(1);
	}

	public final void resetAllResults() {
		SceneResourceLoader.deleteStore(SceneRenderer.storeNames[0]);

		for(int level = 0; level < 7; ++level) {
			for(int step = 0; step < 4; ++step) {
				// -1 marks every step as not yet raced.
				this.bestPrizes[level][step] = -1;
			}
		}

		this.stepIndex = 0;
		this.levelIndex = 0;
		this.setDriverNames(0);
	}

	public final void selectCup(int cup) {
		this.carClass = cup;
		// When a cup is already in progress, the saved cup is resumed: restoreSlotState takes the
		// class from cupIndex, not from the cup argument.
		if(this.cupIndex > 0 || this.cupRace > 0) {
			this.restoreSlotState();
		} else {
			this.setDriverNames(cup);
			this.currentTrack = cupTracks[this.carClass][0];

			for(int slot = 0; slot < 8; ++slot) {
				this.savedDriverNameIds[slot] = this.driverNameIds[slot];
				// Seeds the standings table with names in slot order and zero points before any
				// race.
				this.standings[slot][0] = (long)this.driverNameIds[slot];
				this.standings[slot][1] = 0L;
				this.cupPoints[slot] = 0;
			}

		}
	}

	public final void restoreSlotState() {
		this.carClass = this.cupIndex;
		this.currentTrack = cupTracks[this.cupIndex][this.cupRace];

		for(int slot = 0; slot < 8; ++slot) {
			this.driverNameIds[slot] = this.savedDriverNameIds[slot];
			this.standings[slot][0] = (long)this.savedDriverNameIds[slot];
		}

		this.computeRanks();
	}

	public final void computeRanks() {
		// With distinct points, a slot's rank is the number of drivers with more points, so 0 is
		// the leader. Example: points 10, 8, 6 rank 0, 1, 2.
		for(int slot = 0; slot < 8; ++slot) {
			this.ranks[slot] = 0;

			for(int other = 0; other < 8; ++other) {
				if(slot != other) {
					int behind;
					if(this.cupPoints[other] > this.cupPoints[slot]) {
						behind = slot;
					} else {
						if(this.cupPoints[other] != this.cupPoints[slot]) {
							continue;
						}

						behind = other;
					}

					++this.ranks[behind];
				}
			}
		}

		this.applyRanks();

		// Replaces the finish times written by applyRanks with the cup points, so the standings
		// table shows points.
		for(int slot = 0; slot < 8; ++slot) {
			this.standings[this.ranks[slot]][1] = (long)this.cupPoints[slot];
		}

	}

	private void applyRanks() {
		for(int slot = 0; slot < 8; ++slot) {
			// Places each slot's name and finish time in the row given by its rank.
			this.standings[this.ranks[slot]][0] = (long)this.driverNameIds[slot];
			this.standings[this.ranks[slot]][1] = this.finishTimes[slot];
		}

	}

	private void setDriverNames(int carClass) {
		for(int slot = 0; slot < 7; ++slot) {
			// Rival ids are 22 + class × 8 + slot. Example: class 2 gives 38 to 44. The player
			// always gets 21.
			this.driverNameIds[slot] = 22 + carClass * 8 + slot;
		}

		this.driverNameIds[7] = 21;
	}

	public final void onCarCrossed(int slot) {
		// The player's crossing counts only if it is the first one (lap count 0) or halfway was
		// reached since the last lap. Rivals always count.
		if(slot != 7 || this.lapCounts[7] <= 0 || ((VehicleController)this.drivers[7]).halfwayReached) {
			++this.lapCounts[slot];
			// The first crossing, at the start, just sets the count to 1, and lap times are taken
			// from the second crossing on.
			if(this.lapCounts[slot] >= 2) {
				this.lapTimes[slot] = SceneRenderer.raceTime - this.lapStartTimes[slot];
				this.lapStartTimes[slot] = SceneRenderer.raceTime;
				if(slot == 7) {
					((VehicleController)this.drivers[7]).halfwayReached = false;
					if(this.lapTimes[slot] < SceneRenderer.bestLapMillis) {
						SceneRenderer.bestLapMillis = this.lapTimes[slot];
						// The best lap is recorded only for the player's car.
						System.currentTimeMillis();
					}
				}

				// options[5] is the lap count. With the default 2, the third counted crossing
				// (start plus two laps) finishes the car.
				if(this.lapCounts[slot] > SceneRenderer.options[5]) {
					this.finishTimes[slot] = SceneRenderer.raceTime;
					if(slot == 7) {
						this.carSlots[7].remove(this.drivers[7]);
						this.carSlots[7].remove(this.autopilot);
						// Hands the player's car to the autopilot at its current segment, so it
						// keeps driving while raceState 2 runs.
						this.autopilot.waypointIndex = ((VehicleController)this.drivers[7]).segmentIndex;
						this.autopilot.advanceWaypoint();
						this.autopilot.stop();
						this.carSlots[7].add(this.autopilot);
						SceneRenderer.raceState = 2;
					}
				}
			}

		}
	}

	public static Group buildCarGroup(int carId, int mode) {
		long[] modelKeys;
		// Mode 0 uses rival models, mode 1 the player's models, and any other value the preview
		// models with extra lighting.
		if(mode != 0) {
			if(mode == 1) {
				modelKeys = SceneRenderer.playerModelKeys;
			} else {
				modelKeys = SceneRenderer.previewModelKeys;
			}
		} else {
			modelKeys = SceneRenderer.rivalModelKeys;
		}

		long modelKey = modelKeys[carId & 255];
		Group group = BaseScreen.resources.duplicateGroup(modelKey, 1);
		long appearanceKey = SceneRenderer.carSkinKeys[carId >> 16];
		Appearance appearance = BaseScreen.resources.getAppearance(appearanceKey);
		// find(2) looks up the node whose M3G user id is 2, expected to be the body mesh that
		// takes the skin.
		Mesh mesh = (Mesh)group.find(2);
		mesh.setAppearance(0, appearance);
		if(mode > 1) {
			Material material = new Material();
			// 3072 is Material.AMBIENT | DIFFUSE in M3G, 8192 SPECULAR and 4096 EMISSIVE.
			material.setColor(3072, -8355712);
			material.setColor(8192, -1);
			material.setColor(4096, -10197916);
			material.setShininess(128.0F);
			appearance.setMaterial(material);

			for(int i = 0; i < group.getChildCount(); ++i) {
				Node kid = group.getChild(i);
				if(kid instanceof Light) {
					Light light = (Light)kid;
					// 131 is the M3G Light.SPOT mode, narrowed and intensified here. 128 is
					// Light.AMBIENT, doubled below.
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
			// Outside preview, any material on the skin appearance is removed.
			appearance.setMaterial((Material)null);
		}

		return group;
	}

	public final boolean isLastChampionship() {
		return this.levelIndex == 6;
	}

	public final boolean isLocked(int level) {
		// Championship levels form a tree: 0 is open, 1 and 2 need 0, 3 needs 1 or 2, 4 and 5 need
		// 3, and 6 needs 4 or 5. Cups unlock in order. Other modes never lock.
		switch(this.gameMode) {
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
			if(this.cupIndex < level) {
				return true;
			}

			return false;
		}

		return false;
	}

	public final boolean isCompleted(int level) {
		switch(this.gameMode) {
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
			// A cup counts as completed once passed, or when the current cup is on its last race.
			// Otherwise the case falls through to default and returns false.
			if(this.cupIndex > level) {
				return true;
			} else if(this.cupIndex == level) {
				if(this.cupRace == cupTracks[this.cupIndex].length - 1) {
					return true;
				}
			} else {
				return false;
			}
		default:
			return false;
		}
	}

	public final boolean isGameMode(int value) {
		return this.gameMode == value;
	}

	public final boolean hasSave(int store) {
		switch(store) {
		case 0:
			// Progress held in memory counts as a save even before it has been written to the
			// store.
			if(this.bestPrizes[0][0] > 0) {
				return true;
			}

			return SceneResourceLoader.storeExists(SceneRenderer.storeNames[0]);
		case 1:
			if(this.cupIndex > 0 || this.cupRace > 0) {
				return true;
			}

			return SceneResourceLoader.storeExists(SceneRenderer.storeNames[1]);
		default:
			return SceneResourceLoader.storeExists(SceneRenderer.storeNames[store]);
		}
	}

	public final void endRace() {
		// The cleanedUp guard makes repeated calls harmless until beginRace clears the flag.
		if(!this.cleanedUp) {
			SceneRenderer.trackBuilder.release();
			SceneRenderer.sceneRenderer.releaseMinimap();
			int slot = 0;

			while(slot < 8) {
				this.finishTimes[slot] = 0L;
				this.lapCounts[slot] = 0;
				this.lapStartTimes[slot] = 0L;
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
					// Zeroing an entry leaves it out of the list passed to unloadEntries.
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
		// Track 22 uses a wider lane gap and a shorter row spacing than the other tracks.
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
			// Rows run backward along the track, one row per slot. Example: slot 3 sits at 3 × -80
			// along the track direction and +15 sideways.
			offset.scale(slot);
			// alternate cars between the two sides of the grid
			if(slot % 2 != 0) {
				offset.add(laneStep);
			} else {
				offset.subtract(laneStep);
			}

			SceneRenderer.board.get(this.carSlots[slot].slotIndex).placeAt(SceneRenderer.trackBuilder.playerStartPos.x + offset.x, SceneRenderer.trackBuilder.playerStartPos.y + offset.y, SceneRenderer.trackBuilder.playerStartPos.z + offset.z, SceneRenderer.trackBuilder.startHeading);
			SceneRenderer.board.get(this.carSlots[slot].slotIndex).loadSetup(this.carModels[slot]);
			// The player's slot is reset to its own VehicleController. The autopilot is reset and
			// removed, and remove runs before add so the controller is not added twice.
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
			this.lapStartTimes[index] = 0L;
			this.finishTimes[index] = 0L;
		}

		this.damage = 0;
		float closest = Float.MAX_VALUE;
		this.pathEnd = SceneRenderer.trackBuilder.splines[0].length - 1;
		Vec3 delta = new Vec3();

		// Searches the last 49 points of splines[0] for the one closest to the player's car. The
		// fly-by uses that step to pick its path points.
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
		// The chase camera offsets are derived from the player's car setup values 18 and 20.
		SceneRenderer.gameScreen.chaseCamera.setEyeOffset(base + 40.0F, SceneRenderer.board.get(7).setupValues[20] + 7.0F, base + 40.0F);
		SceneRenderer.gameScreen.chaseCamera.setLookOffset(0.0F, SceneRenderer.board.get(7).setupValues[20] + (7.0F - (base + 40.0F) / 12.75F), 0.0F);
		this.playerRank = 7;
		SceneRenderer.raceState = 0;
		// The countdown lasts five seconds from now. bestLapMillis starts at Long.MAX_VALUE, so
		// the first lap always becomes the best.
		this.countdownMs = 5000;
		SceneRenderer.countdownEnd = System.currentTimeMillis() + (long)this.countdownMs;
		SceneRenderer.bestLapMillis = Long.MAX_VALUE;
		SceneRenderer.raceTime = 0L;
	}

	public final int updateRace() {
		int result;

		phaseSwitch:
		switch(SceneRenderer.raceState) {
		case 0:
			SceneRenderer.countdownLeft = SceneRenderer.countdownEnd - System.currentTimeMillis();
			if(SceneRenderer.countdownLeft < 1L) {
				SceneRenderer.raceStartTime = System.currentTimeMillis();
				SceneRenderer.raceState = 1;
				// After the countdown, one more second keeps counting down in state 1 while the
				// chase camera takes the player's car.
				SceneRenderer.countdownEnd = System.currentTimeMillis() + 1000;
				SceneRenderer.countdownLeft = 1000;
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

				// Catmull-Rom spline through two points raised above the track, the player's car
				// and a later track point. flybyProgress is updated after this call, so each frame
				// uses the previous frame's value.
				this.flybyEye = CarModel.catmullRom(from, to, SceneRenderer.board.get(this.carSlots[7].slotIndex).position, SceneRenderer.trackBuilder.splines[1][this.pathEnd - lookStep], this.flybyProgress);
				if(this.flybyProgress < 1.0F) {
					// Example: with 4500 ms left, progress becomes 1 - 4500/9000 = 0.5. Once it
					// reaches 1, this camera update stops.
					this.flybyProgress = 1.0F - SceneRenderer.countdownLeft / 9000.0F;
					Vec3 eye = this.flybyEye;
					this.cameraTarget.set(SceneRenderer.board.get(this.carSlots[7].slotIndex).position.x, SceneRenderer.board.get(this.carSlots[7].slotIndex).position.y, SceneRenderer.board.get(this.carSlots[7].slotIndex).position.z);
					this.forwardVector.set(this.cameraTarget.x - eye.x, this.cameraTarget.y - eye.y, this.cameraTarget.z - eye.z);
					this.forwardVector.normalize();
					// Fills a row-major 4×4 matrix: the forward vector is column 2, world up
					// column 1, their cross product column 0 and the eye position column 3.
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
			if(SceneRenderer.countdownLeft > 0L) {
				SceneRenderer.countdownLeft = SceneRenderer.countdownEnd - System.currentTimeMillis();
			}

			SceneRenderer.raceTime = System.currentTimeMillis() - SceneRenderer.raceStartTime;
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
							// Wraps to the first edge point when the player is near the end of the
							// list.
							if(point >= SceneRenderer.trackBuilder.edgePoints.length) {
								point = 0;
							}

							Vec3 midpoint = new Vec3();
							Vec3.difference(midpoint, SceneRenderer.trackBuilder.edgePoints[point + 1], SceneRenderer.trackBuilder.edgePoints[point]);
							midpoint.scale(0.5F);
							Vec3.sum(midpoint, midpoint, SceneRenderer.trackBuilder.edgePoints[point]);
							float playerDistance = Vec3.distance(SceneRenderer.board.get(7).position, midpoint);
							if(!(Vec3.distance(SceneRenderer.board.get(slot).position, midpoint) < playerDistance)) {
								continue;
							}
						}
					}

					++this.playerRank;
				}
			}

			// Reaching 1600 damage ends the race as a wreck, with the player's finish time set to
			// now.
			if(this.damage >= 1600) {
				this.finishTimes[7] = SceneRenderer.raceTime;
				this.damage = 1600;
				SceneRenderer.raceState = 2;
			}
			result = 0;
			break;
		case 2:
			if(this.damage > 1600) {
				this.damage = 1600;
			}

			SceneRenderer.raceTime = System.currentTimeMillis() - SceneRenderer.raceStartTime;
			// Starts the fade five seconds after the player's finish and waits for it to end
			// before showing results.
			if(SceneRenderer.raceTime > this.finishTimes[7] + 5000 && !this.fadeStarted) {
				BaseScreen.startFadeOut(16, 0);
				this.fadeStarted = true;
			}

			if(this.fadeStarted && !BaseScreen.isFading()) {
				this.fadeStarted = false;
				this.carSlots[7].remove(this.autopilot);
				this.carSlots[7].add(this.drivers[7]);
				if(this.damage != 1600) {
					// estimate the finish times of the cars still racing
					for(int slot = 0; slot < 7; ++slot) {
						if(this.finishTimes[slot] == 0L) {
							// A rival still racing gets a time extrapolated from its elapsed lap
							// time, its speed and the track's edge point count, added to the
							// player's finish time.
							long remaining = (long)((float)(SceneRenderer.raceTime - this.lapStartTimes[slot]) / SceneRenderer.board.get(slot).speed() * (float)SceneRenderer.trackBuilder.edgePoints.length - this.lapTimes[7]);
							this.finishTimes[slot] = this.finishTimes[7] + remaining;
						}
					}

					for(int slot = 0; slot < 7; ++slot) {
						for(int other = 0; other < 7; ++other) {
							// Equal rival times are bumped by a millisecond so the ranking below
							// gives them different places.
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
								// A slot's rank counts the drivers with an earlier finish time, so
								// the fastest is rank 0.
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
					if(this.gameMode == 1) {
						for(int slot = 0; slot < 8; ++slot) {
							// Rows of the standings get the points for their place, and each
							// slot's cupPoints grow by the points for its rank. Example: rank 0
							// adds 10.
							this.standings[slot][1] = placePoints[slot];
							this.cupPoints[slot] += placePoints[this.ranks[slot]];
						}
					}

					this.placeIndex = this.ranks[7];
					// Finishing in the top three unlocks the track just raced.
					if(this.placeIndex < 3) {
						this.unlockTrack(this.currentTrack);
					}

					switch(this.gameMode) {
					case 0:
						SceneRenderer.raceState = 0;
						SceneRenderer.sceneRenderer.enterSection(55);
						BaseScreen.screenState = 10;
						break;
					case 1:
						SceneRenderer.raceState = 0;
						SceneRenderer.sceneRenderer.enterSection(79);
						this.endRace();
						BaseScreen.screenState = 14;
						break;
					case 2:
						SceneRenderer.raceState = 0;
						SceneRenderer.sceneRenderer.enterSection(91);
						BaseScreen.screenState = 10;
					}
				} else {
					// A wrecked race skips ranking and points and goes to its own section.
					SceneRenderer.raceState = 0;
					SceneRenderer.sceneRenderer.enterSection(100);
					BaseScreen.screenState = 10;
				}

				BaseScreen.startFadeIn(16, 0);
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
		this.bestPrizes = new int[7][4];
		this.standings = new long[8][2];
		this.cupPoints = new int[8];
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
			// Each of the eight slots registers its car on the board and the layer. Slot index
			// matches array index, which lets board.get(7) mean the player.
			this.carSlots[index].init(SceneRenderer.world, null, index);
			SceneRenderer.board.add(this.carSlots[index]);
			if(index == 7) {
				this.drivers[index] = new VehicleController();
				((VehicleController)this.drivers[index]).init(SceneRenderer.board.get(this.carSlots[index].slotIndex));
				// The autopilot shares the player's car but is only added to the slot when
				// onCarCrossed finishes the player.
				this.autopilot = new AiDriver();
				this.autopilot.init(SceneRenderer.board.get(this.carSlots[index].slotIndex));
			} else {
				this.drivers[index] = new AiDriver();
				((AiDriver)this.drivers[index]).init(SceneRenderer.board.get(this.carSlots[index].slotIndex));
			}

			this.carSlots[index].add(this.drivers[index]);
			// Every slot also gets a ControllerUpdater bound to it, after the driver controller.
			ControllerUpdater updater = new ControllerUpdater();
			updater.slot = this.carSlots[index];
			this.carSlots[index].add(updater);
			SceneRenderer.layer.add(this.carSlots[index]);
			++index;
		}


		this.lapCounts = new int[8];
		this.lapTimes = new long[8];
		this.lapStartTimes = new long[8];
		SceneRenderer.options = new int[6];
		int resultsStatus;

		// The stores load in order: results, cup progress, unlocked tracks, options. Each is read
		// only if the previous one loaded without an IOException, and a missing store falls back
		// to defaults.
		try {
			byte[] data = SceneResourceLoader.readStore(SceneRenderer.storeNames[0]);
			if(data != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);

				for(int level = 0; level < 7; ++level) {
					for(int step = 0; step < 4; ++step) {
						this.bestPrizes[level][step] = dis.readInt();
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
				byte[] data = SceneResourceLoader.readStore(SceneRenderer.storeNames[1]);
				if(data != null) {
					ByteArrayInputStream bis = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bis);

					for(int slot = 0; slot < 8; ++slot) {
						this.savedDriverNameIds[slot] = dis.readInt();
						this.cupPoints[slot] = dis.readInt();
					}

					this.cupIndex = dis.readInt();
					this.cupRace = dis.readInt();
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
					byte[] data = SceneResourceLoader.readStore(SceneRenderer.storeNames[2]);
					if(data != null) {
						ByteArrayInputStream bis = new ByteArrayInputStream(data);
						DataInputStream dis = new DataInputStream(bis);
						this.unlockedTracks = dis.readInt();
						dis.close();
						SceneResourceLoader.collectGarbage();
					} else {
						// New games start with tracks 7, 9 and 14 unlocked.
						SceneResourceLoader.deleteStore(SceneRenderer.storeNames[2]);
						this.unlockedTracks = 0;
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
						byte[] data = SceneResourceLoader.readStore(SceneRenderer.storeNames[3]);
						if(data == null) {
							// Default options; options[5] = 2 is the lap count used by
							// onCarCrossed, and options[4] stays 0.
							SceneRenderer.options[0] = 0;
							SceneRenderer.options[1] = 0;
							SceneRenderer.options[3] = 1;
							SceneRenderer.options[2] = 1;
							SceneRenderer.options[5] = 2;
						} else {
							ByteArrayInputStream bis = new ByteArrayInputStream(data);
							DataInputStream dis = new DataInputStream(bis);

							for(int mode = 0; mode < 6; ++mode) {
								SceneRenderer.options[mode] = dis.readInt();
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

		// Returns 0 even when a store failed to load, so callers cannot tell from the result.
		return 0;
	}
}
