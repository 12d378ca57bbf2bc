package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        assertEquals(1, SceneRenderer.levelFlags[1]);
        assertNotNull(SceneRenderer.renderers[8].data);
        press(Canvas.FIRE);
        waitState(8);
    }
}
