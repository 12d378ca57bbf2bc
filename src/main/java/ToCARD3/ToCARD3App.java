/*
 * Creates the game screen and starts its loop thread only on the first startApp, and shows that
 * same screen on every later call. A pause reaches the screen only once GameScreen reports itself
 * initialized.
 */
package ToCARD3;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

// The MIDlet: creates the game screen once, shows it and runs its loop.
public class ToCARD3App extends MIDlet
{
    private GameScreen screen;

    protected void startApp()
    {
        if (screen == null) {
            screen = new GameScreen(this);
            new Thread(screen).start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp()
    {
        if (GameScreen.initialized) {
            screen.pauseGame();
        }
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public void quitApp()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
