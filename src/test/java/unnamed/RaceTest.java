/*
 * Goes once through the menus to a quick race on track 7, then runs the tests in name order on
 * that same race. The order matters: the pause, lap and damage tests each expect the running race
 * (state 9) that the test before them left, and the last one ends back at the menus.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// A quick race: track and car chosen, loaded, driven, paused, restarted and finished.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest extends GameRun {

    @BeforeClass
    public static void startRace() throws Exception {
        toMenus();
        choose(2);
        assertEquals(30, section());
        choose(0);
        waitState(8);
        assertEquals(31, section());
        choose(1);
        assertEquals(20, section());
        press(Canvas.FIRE);
        assertEquals(20, section());
        choose(7);
        waitState(9);
    }

    @Test
    public void test1PlayerDrivesAndTheAiCarsFollowTheirLines() throws Exception {
        assertEquals(7, SceneRenderer.raceScene.currentTrack);
        waitForGreenLight();
        SceneRenderer.gameScreen.keyPressed(code(Canvas.UP));
        Thread.sleep(3000);
        // After holding UP for three seconds, the player (slot 7) and each of the seven other
        // slots must be going faster than 5.
        assertTrue(SceneRenderer.board.get(7).speed() > 5);
        for (int slot = 0; slot < 7; slot++) {
            assertTrue(SceneRenderer.board.get(slot).speed() > 5);
        }
        SceneRenderer.gameScreen.keyReleased(code(Canvas.UP));
        assertTrue(SceneRenderer.raceTime > 2000);
    }

    @Test
    public void test2PauseStopsTheClockAndResumeGoesOn() throws Exception {
        press(-7);
        waitState(10);
        assertEquals(10, section());
        long clock = SceneRenderer.raceTime;
        Thread.sleep(500);
        // The race clock must not move during half a second of pause.
        assertEquals(clock, SceneRenderer.raceTime);
        choose(0);
        waitState(9);
    }

    @Test
    public void test3LapsCountAtTheLineAndRestartClearsThem() throws Exception {
        press(-7);
        waitState(10);
        RaceScene race = SceneRenderer.raceScene;
        VehicleController player = (VehicleController) race.drivers[7];
        int laps = race.lapCounts[3];
        // Slot 3 gains a lap on each crossing. The player's crossing counts only with
        // halfwayReached set, and that crossing then clears the flag.
        race.onCarCrossed(3);
        assertEquals(laps + 1, race.lapCounts[3]);
        race.lapCounts[7] = 1;
        player.halfwayReached = false;
        race.onCarCrossed(7);
        assertEquals(1, race.lapCounts[7]);
        player.halfwayReached = true;
        race.onCarCrossed(7);
        assertEquals(2, race.lapCounts[7]);
        assertFalse(player.halfwayReached);
        choose(1);
        waitState(9);
        // Restarting from row 1 of the pause section must reset every lap count to 0.
        assertEquals(0, race.lapCounts[7]);
        assertEquals(0, race.lapCounts[3]);
    }

    @Test
    public void test4DamageEndsTheRace() throws Exception {
        waitForGreenLight();
        // Setting damage to 1600 must end the race by itself and show section 100.
        SceneRenderer.raceScene.damage = 1600;
        waitState(10);
        assertEquals(100, section());
        choose(0);
        waitState(9);
    }

    @Test
    public void test5LastLapFinishesWithTheResults() throws Exception {
        // finishRace sets the player's laps to option 5 and crosses the line, so raceState must
        // already be 2.
        finishRace();
        assertEquals(2, SceneRenderer.raceState);
        waitState(10);
        assertEquals(91, section());
        choose(0);
        waitState(8);
        assertEquals(30, section());
    }
}
