/*
 * Starts the game once for the class and drives the table-driven menus with key presses. It reads
 * the section id, the selected row and the options from SceneRenderer's static state. All tests
 * share one running game, so each presses back out to the main section (1) for the next one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The table-driven menus, played with keys.
public class MenuTest extends GameRun {

    @BeforeClass
    public static void startGame() throws Exception {
        toMenus();
    }

    @Test
    public void mainMenuOpensASectionAndBackReturns() throws Exception {
        assertEquals(1, section());
        choose(3);
        assertEquals(2, section());
        press(-7);
        assertEquals(1, section());
        // Going back restores the row the section was opened from, here row 3.
        assertEquals(3, SceneRenderer.selectedRow);
    }

    @Test
    public void optionsChangeTheirShownValues() throws Exception {
        choose(3);
        int[] before = SceneRenderer.options.clone();
        choose(0);
        choose(1);
        choose(2);
        choose(3);
        // Options 0, 1 and 3 switch between two values and option 2 cycles through three, so a
        // stored 2 becomes 0.
        assertEquals(1 - before[0], SceneRenderer.options[0]);
        assertEquals(1 - before[1], SceneRenderer.options[1]);
        assertEquals((before[2] + 1) % 3, SceneRenderer.options[2]);
        assertEquals(1 - before[3], SceneRenderer.options[3]);
        press(-7);
    }

    @Test
    public void helpTopicOpensItsPageAndAboutTakesTheCheat() throws Exception {
        choose(4);
        choose(2);
        assertEquals(5, section());
        int lines = 0;
        for (int i = 0; i < 20; i++) {
            // The count is sampled over about a second and the largest value is kept.
            lines = Math.max(lines, SceneRenderer.fonts[0].lineCount);
            Thread.sleep(50);
        }
        assertEquals(5, lines); // the page's five '|'-separated lines, the last one too
        press(-7);
        press(-7);
        choose(5);
        assertEquals(3, section());
        // These are the raw codes of the number keys 1, 3, 7 and 9 (Canvas.KEY_NUM1 and the
        // others), sent directly rather than as game actions. Entered on the about section, they
        // must set unlockedTracks to -1.
        for (int key : new int[] {49, 51, 55, 57}) {
            SceneRenderer.gameScreen.keyPressed(key);
            Thread.sleep(200);
            SceneRenderer.gameScreen.keyReleased(key);
            Thread.sleep(200);
        }
        assertEquals(-1, SceneRenderer.raceScene.unlockedTracks);
        Renderer text = new Renderer("BOOK".getBytes(), 0, 4);
        // The expected "BOAT" shows the argument order: the bytes of the second array are
        // overwritten with the first, so OK becomes AT.
        text.replaceBytes("AT".getBytes(), "OK".getBytes());
        assertEquals("BOAT", new String(text.data, 0, 4));
        press(-6);
        assertEquals(6, section());
        assertTrue(SceneRenderer.sectionTable[SceneRenderer.currentSection][9] == 4);
        press(-7);
        press(-7);
        assertEquals(1, section());
    }

    @Test
    public void interruptionPausesTheMenusUntilContinue() throws Exception {
        // Calls hideNotify directly, the way the platform does when the canvas is hidden, and
        // expects the menus to enter the pause (state 11, section 11).
        SceneRenderer.gameScreen.hideNotify();
        waitState(11);
        assertEquals(11, section());
        press(-6);
        waitState(8);
        assertEquals(1, section());
    }
}
