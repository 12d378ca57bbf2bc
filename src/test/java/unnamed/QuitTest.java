/*
 * Changes option 2 in the options section, opens the quit confirmation (section 7), backs out once
 * and then confirms. It then checks that the saved options record holds the new value at byte 11.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Quit from the menus through the confirmation: options saved, the MIDlet ends.
public class QuitTest extends GameRun {

    @Test
    public void quitAsksThenSavesAndEnds() throws Exception {
        toMenus();
        choose(3);
        choose(2);
        int detail = SceneRenderer.options[2];
        press(-7);
        choose(6);
        assertEquals(7, section());
        press(-7);
        assertEquals(1, section());
        choose(6);
        choose(0);
        // Waits up to five seconds (100 × 50 ms) for the quit.
        for (int i = 0; i < 100 && !BaseScreen.quitRequested; i++) {
            Thread.sleep(50);
        }
        assertTrue(BaseScreen.quitRequested);
        byte[] options = SceneResourceLoader.readStore(SceneRenderer.storeNames[3]);
        assertNotNull(options);
        assertEquals(detail, options[11]);
    }
}
