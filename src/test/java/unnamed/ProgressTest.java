/*
 * Starts the MIDlet without entering the menus and calls RaceScene's progress methods directly on
 * the game's own instance. In championship mode (gameMode 0) it checks prize records and level
 * unlocking. In cup mode (1) it checks standings, leading and moving to the next cup, and it
 * checks that saved progress is read back by a fresh RaceScene.
 */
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
        race.gameMode = 0;
        race.resetAllResults();
        assertTrue(race.isLocked(1));
        // recordResult takes a place index and returns whether the level is now complete. Place 0
        // alone leaves level 0 incomplete; the result at place 4 completes it and unlocks level 1,
        // but not level 3.
        assertFalse(race.recordResult(0));
        assertEquals(RaceScene.placePrizes[0], race.bestPrizes[0][0]);
        assertFalse(race.isLevelComplete(0));
        assertTrue(race.recordResult(4));
        assertTrue(race.isLevelComplete(0));
        assertFalse(race.isLocked(1));
        assertTrue(race.isLocked(3));
        // Recording place 7 for race 0 again must leave the best prize at the place-0 amount.
        race.stepIndex = 0;
        race.recordResult(7);
        assertEquals(RaceScene.placePrizes[0], race.bestPrizes[0][0]);
    }

    @Test
    public void cupStandingsRankByPointsAndMoveToTheNextCup() {
        RaceScene race = SceneRenderer.raceScene;
        race.gameMode = 1;
        race.resetProgress();
        assertFalse(race.isLocked(0));
        assertTrue(race.isLocked(1));
        race.selectCup(0);
        // Points for the eight cars, with slot 7 as the player. The player ties slot 3 at 10 and
        // still counts as leading; raising slot 2 to 11 takes the lead away.
        int[] points = {3, 8, 1, 10, 0, 6, 2, 10};
        System.arraycopy(points, 0, race.cupPoints, 0, 8);
        race.computeRanks();
        for (int rank = 0; rank < 7; rank++) {
            assertTrue(race.standings[rank][1] >= race.standings[rank + 1][1]);
        }
        assertEquals(10, race.standings[0][1]);
        assertEquals(0, race.standings[7][1]);
        assertTrue(race.isPlayerLeading());
        race.cupPoints[2] = 11;
        assertFalse(race.isPlayerLeading());
        // Moving to the next cup must clear the player's points and unlock cup 1. From cup 7 it
        // must refuse and return false.
        assertTrue(race.nextCup());
        assertEquals(0, race.cupPoints[7]);
        assertFalse(race.isLocked(1));
        race.restoreSlotState();
        for (int rank = 0; rank < 8; rank++) {
            assertTrue(race.standings[rank][0] == 21 || race.standings[rank][0] >= 30);
        }
        race.cupIndex = 7;
        assertFalse(race.nextCup());
        race.resetProgress();
        // Finishing the last race of cup 0 must move on to cup 1 and its first track.
        race.cupRace = RaceScene.cupTracks[0].length - 1;
        race.nextCupRace();
        assertEquals(1, race.cupIndex);
        assertEquals(RaceScene.cupTracks[1][0], race.currentTrack);
    }

    @Test
    public void progressIsReadBackAtTheNextStart() {
        RaceScene race = SceneRenderer.raceScene;
        // Checked first, before this test unlocks all tracks and saves.
        assertFalse(race.isTrackLocked(7));
        assertTrue(race.isTrackLocked(0));
        race.gameMode = 0;
        race.resetAllResults();
        race.recordResult(1);
        race.gameMode = 1;
        race.resetProgress();
        race.selectCup(0);
        race.nextCupRace();
        race.unlockAllTracks();
        SceneRenderer.options[2] = 2;
        race.saveAll();

        // A fresh RaceScene must read back the prize, the cup race, both saves, the unlocked
        // tracks and option 2 from what saveAll stored.
        RaceScene next = new RaceScene();
        next.initialize();
        assertEquals(RaceScene.placePrizes[1], next.bestPrizes[0][0]);
        assertEquals(1, next.cupRace);
        assertTrue(next.hasSave(0));
        assertTrue(next.hasSave(1));
        assertFalse(next.isTrackLocked(0));
        assertEquals(2, SceneRenderer.options[2]);
    }
}
