/*
 * Plays the start with the second language row, and FIRE on the next prompt must leave option 1 at
 * 1 with text 8 loaded. It then loads one data entry and one appearance from track 0's keys on a
 * new loader with streaming off. It steps the loader until its state reaches 2, and every step
 * must return 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest extends GameRun {

    @Test
    public void startGoesFromLanguageMenuToTheMenus() throws Exception {
        start();
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitState(3);
        press(Canvas.FIRE);
        waitState(7);
        assertEquals(1, SceneRenderer.options[1]);
        assertNotNull(SceneRenderer.texts[8].data);
        press(Canvas.FIRE);
        waitState(8);
    }

    @Test
    public void packEntriesLoadWithoutTheStreamBufferToo() {
        SceneResourceLoader loader = new SceneResourceLoader();
        loader.init();
        loader.setStreamMode(false, 0);
        long line = GameScreen.trackKeys[0][0], sky = GameScreen.trackKeys[0][5];
        loader.load(new long[] {line, sky});
        while (loader.state != 2) {
            assertEquals(0, loader.step());
        }
        assertTrue(loader.getData(line).growth > 0);
        assertNotNull(loader.getAppearance(sky));
    }
}
