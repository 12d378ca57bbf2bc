package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

// Runs the MIDlet in MicroEmulator's headless host, in this JVM, and plays it with keys.
public abstract class GameRun {

    protected static void start() throws InterruptedException {
        new Thread(new Runnable() {
            public void run() {
                // The MIDlet runs in this JVM on the system class loader, so tests read and set
                // the game's static fields directly.
                org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "ToCARD3.ToCARD3App"});
            }
        }).start();
        waitState(4);
    }

    protected static void waitState(int state) throws InterruptedException {
        // Waits up to 600 × 50 ms = 30 s. The extra 800 ms lets the new state run some frames
        // before keys are sent.
        for (int i = 0; i < 600 && BaseScreen.screenState != state; i++) {
            Thread.sleep(50);
        }
        assertTrue("state " + BaseScreen.screenState + ", wanted " + state, BaseScreen.screenState == state);
        Thread.sleep(800);
    }

    // the code of a game action (Canvas.UP, FIRE, ...), or -6 / -7 for the soft keys
    protected static int code(int action) {
        // Canvas game actions are positive, so negative values pass through as raw key codes.
        return action < 0 ? action : SceneRenderer.gameScreen.getKeyCode(action);
    }

    protected static void press(int action) throws InterruptedException {
        SceneRenderer.gameScreen.keyPressed(code(action));
        // The 200 ms gaps span several 40 ms frames, so the loop sees the key held and then
        // released.
        Thread.sleep(200);
        SceneRenderer.gameScreen.keyReleased(code(action));
        Thread.sleep(200);
    }

    // waits for the menus to show the section for a second, after what loading it needs
    protected static void waitSection(int id) throws InterruptedException {
        // shown counts consecutive polls on the section and drops to 0 when it is not shown. 20
        // polls in a row is 1 s steady, within a 30 s limit.
        for (int i = 0, shown = 0; i < 600 && shown < 20; i++) {
            shown = BaseScreen.screenState == 8 && section() == id ? shown + 1 : 0;
            Thread.sleep(50);
        }
        assertTrue("section " + section() + ", wanted " + id, BaseScreen.screenState == 8 && section() == id);
    }

    protected static int section() {
        return SceneRenderer.sectionTable[SceneRenderer.currentSection][0];
    }

    // moves the menu selection to the row (up/down, or left/right where the section says so) and selects it
    protected static void choose(int row) throws InterruptedException {
        boolean across = SceneRenderer.sectionTable[SceneRenderer.currentSection][10] == 2;
        // At most 16 moves. If the row is not reached, FIRE still selects the current row.
        for (int i = 0; i < 16 && SceneRenderer.selectedRow != row; i++) {
            if (SceneRenderer.selectedRow < row) {
                press(across ? Canvas.RIGHT : Canvas.DOWN);
            } else {
                press(across ? Canvas.LEFT : Canvas.UP);
            }
        }
        press(Canvas.FIRE);
    }

    // waits for the countdown to end, then sees the player cross the line on the last lap
    protected static void finishRace() throws InterruptedException {
        waitForGreenLight();
        RaceScene race = SceneRenderer.raceScene;
        // Slot 7 is the player. Setting its laps to options[5] makes this crossing the last lap,
        // and halfwayReached is needed for the crossing to count.
        race.lapCounts[7] = SceneRenderer.options[5];
        ((VehicleController) race.drivers[7]).halfwayReached = true;
        race.onCarCrossed(7);
    }

    protected static void waitForGreenLight() throws InterruptedException {
        // Allows 150 × 50 ms = 7.5 s for the countdown to leave race state 0.
        for (int i = 0; i < 150 && SceneRenderer.raceState == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(SceneRenderer.raceState == 1);
    }

    // language menu -> sound prompt -> loading -> splash -> title -> menus
    protected static void toMenus() throws InterruptedException {
        start();
        press(Canvas.FIRE);
        waitState(3);
        press(-7);
        waitState(7);
        press(Canvas.FIRE);
        waitState(8);
    }
}
