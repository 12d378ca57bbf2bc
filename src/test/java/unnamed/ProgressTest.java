package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The championship and cup rules on the game's own RaceScene.
public class ProgressTest extends GameRun {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void championshipLevelsUnlockWithPrizeMoney() {
        RaceScene race = SceneRenderer.raceScene;
        race.phase = 0;
        race.resetAllResults();
        assertTrue(race.isStepLocked(1));
        assertFalse(race.recordResult(0));
        assertEquals(RaceScene.codeTable[0], race.bestTimes[0][0]);
        assertFalse(race.isLevelComplete(0));
        assertTrue(race.recordResult(4));
        assertTrue(race.isLevelComplete(0));
        assertFalse(race.isStepLocked(1));
        assertTrue(race.isStepLocked(3));
        race.stepIndex = 0;
        race.recordResult(7);
        assertEquals(RaceScene.codeTable[0], race.bestTimes[0][0]);
    }

    @Test
    public void cupStandingsRankByPointsAndMoveToTheNextCup() {
        RaceScene race = SceneRenderer.raceScene;
        race.phase = 1;
        race.resetProgress();
        assertFalse(race.isStepLocked(0));
        assertTrue(race.isStepLocked(1));
        race.selectStage(0);
        int[] points = {3, 8, 1, 10, 0, 6, 2, 10};
        System.arraycopy(points, 0, race.slotScores, 0, 8);
        race.computeRanks();
        for (int rank = 0; rank < 7; rank++) {
            assertTrue(race.slotTimes[rank][1] >= race.slotTimes[rank + 1][1]);
        }
        assertEquals(10, race.slotTimes[0][1]);
        assertEquals(0, race.slotTimes[7][1]);
        assertTrue(race.isPlayerLeading());
        race.slotScores[2] = 11;
        assertFalse(race.isPlayerLeading());
        assertTrue(race.advanceStage());
        assertEquals(0, race.slotScores[7]);
        assertFalse(race.isStepLocked(1));
        race.restoreSlotState();
        for (int rank = 0; rank < 8; rank++) {
            assertTrue(race.slotTimes[rank][0] == 21 || race.slotTimes[rank][0] >= 30);
        }
        race.stageIndex = 7;
        assertFalse(race.advanceStage());
        race.resetProgress();
        race.subStep = RaceScene.slotTable[0].length - 1;
        race.advanceStep();
        assertEquals(1, race.stageIndex);
        assertEquals(RaceScene.slotTable[1][0], race.currentTrack);
    }

    @Test
    public void progressIsReadBackAtTheNextStart() {
        RaceScene race = SceneRenderer.raceScene;
        assertFalse(race.isFlagClear(7));
        assertTrue(race.isFlagClear(0));
        race.phase = 0;
        race.resetAllResults();
        race.recordResult(1);
        race.phase = 1;
        race.resetProgress();
        race.selectStage(0);
        race.advanceStep();
        race.clearFlags();
        SceneRenderer.levelFlags[2] = 2;
        race.saveAll();

        RaceScene next = new RaceScene();
        next.initialize();
        assertEquals(RaceScene.codeTable[1], next.bestTimes[0][0]);
        assertEquals(1, next.subStep);
        assertTrue(next.isAvailable(0));
        assertTrue(next.isAvailable(1));
        assertFalse(next.isFlagClear(0));
        assertEquals(2, SceneRenderer.levelFlags[2]);
    }
}
