package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// A quick race (jobs J5, J6, J7): track and car chosen, loaded, driven, paused and resumed.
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
        choose(7);
        waitState(9);
    }

    @Test
    public void playerDrivesAndTheAiCarsFollowTheirLines() throws Exception {
        RaceScene race = SceneRenderer.raceScene;
        assertEquals(7, race.currentTrack);
        for (int i = 0; i < 150 && SceneRenderer.screenMode == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, SceneRenderer.screenMode);
        SceneRenderer.gameScreen.keyPressed(code(Canvas.UP));
        Thread.sleep(3000);
        assertTrue(SceneRenderer.board.get(7).currentSpeed() > 5);
        for (int slot = 0; slot < 7; slot++) {
            assertTrue(SceneRenderer.board.get(slot).currentSpeed() > 5);
        }
        SceneRenderer.gameScreen.keyReleased(code(Canvas.UP));
        assertTrue(SceneRenderer.bestTime > 2000);
    }

    @Test
    public void pauseStopsTheRaceAndResumeGoesOn() throws Exception {
        press(-7);
        waitState(10);
        assertEquals(10, section());
        long clock = SceneRenderer.bestTime;
        Thread.sleep(500);
        assertEquals(clock, SceneRenderer.bestTime);
        choose(0);
        waitState(9);
    }
}
