/*
 * Runs the game loop on a full-screen GameCanvas at no more than 25 frames a second. Each pass
 * steps the resource loader while its state is 6, then calls the subclass's step and draw, lays a
 * translucent colour fade over the frame and flushes. Key events set bits in the static keys mask
 * and raise pendingAction. All shared state is static, so other classes read and write it
 * directly. Once quitRequested is set, the loop ends, releases the resources and calls exit.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// The game's canvas: a full-screen GameCanvas that runs the game loop,
// keeps the held keys as bits and draws the colour fades.
public abstract class BaseScreen extends GameCanvas implements Runnable
{
    public static int screenState;
    public static int screenWidth;
    public static int screenHeight;
    // held keys: 1 UP, 2 DOWN, 4 LEFT, 8 RIGHT, 0x10 FIRE, 0x100 left soft, 0x200 right soft
    public static int keys;
    // 1 after a key press, until a reader clears it
    public static int pendingAction;
    public static int inputKey;
    public static boolean dirty;
    public static boolean quitRequested;
    public static int pauseState;
    public static SceneResourceLoader resources;
    public static String resourceNames = "";
    public static Random random = new Random();
    public static boolean cancelRequested;

    private static boolean active;
    private static long lastFrame;
    private static int fadeTicks;
    private static int fadeLength;
    private static int fadeColor;
    private static boolean fadeOut;
    private int[] fadeBuffer;

    protected BaseScreen()
    {
        // Passing false leaves key events on, so keyPressed and keyReleased below still receive
        // every key.
        super(false);
        setFullScreenMode(true);
        resources = new SceneResourceLoader();
        resources.init();
    }

    public abstract void step();

    public abstract void draw(Graphics g);

    public abstract void exit();

    public static float frameTime()
    {
        long now = System.currentTimeMillis();
        // Returns the seconds since the previous call, e.g. 40 ms gives 0.04. The first call
        // counts from the moment run() started.
        float seconds = (now - lastFrame) / 1000.0f;
        lastFrame = now;
        return seconds;
    }

    // fade in from the colour over the given frames
    public static void startFadeIn(int ticks, int rgb)
    {
        // fadeLength keeps the full length because drawFade needs it to turn the remaining ticks
        // into an alpha.
        fadeTicks = fadeLength = ticks;
        fadeColor = rgb & 0xFFFFFF;
        fadeOut = false;
    }

    // fade out to the colour over the given frames
    public static void startFadeOut(int ticks, int rgb)
    {
        // A fade out uses the fade-in set-up and only reverses the direction in which the alpha
        // runs.
        startFadeIn(ticks, rgb);
        fadeOut = true;
    }

    public static boolean isFading()
    {
        return fadeTicks > 0;
    }

    public static void setActive(boolean on)
    {
        active = on;
    }

    public void reset()
    {
        keys = 0;
        pendingAction = 0;
        fadeTicks = 0;
    }

    public void leave()
    {
        resources.release();
    }

    public void run()
    {
        Graphics g = getGraphics();
        screenWidth = getWidth();
        screenHeight = getHeight();
        lastFrame = System.currentTimeMillis();
        while (!quitRequested) {
            long start = System.currentTimeMillis();
            // The loader is stepped before the game's own step, so a frame's step sees the loading
            // done in that frame.
            if (resources.state == 6) {
                resources.step();
            }
            step();
            // Breaking here means a frame that asked to quit is not drawn, but leave() and exit()
            // still run after the loop.
            if (quitRequested) {
                break;
            }
            // Marks the frame dirty through the whole fade, so the subclass redraws under the
            // changing overlay.
            if (fadeTicks > 0) {
                dirty = true;
            }
            draw(g);
            if (fadeTicks > 0) {
                drawFade(g);
                // When a fade in ends, the next frame is marked for a full redraw without the
                // overlay. A finished fade out gets no such mark.
                if (--fadeTicks == 0 && !fadeOut) {
                    dirty = true;
                }
            }
            flushGraphics();
            // Each frame aims at 40 ms. For example, 15 ms of work sleeps 25 ms, and work of 39 ms
            // or more still sleeps 1 ms.
            long wait = 40 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        leave();
        exit();
    }

    private void drawFade(Graphics g)
    {
        // Dividing by fadeLength + 1 keeps alpha below 256. With a length of 10, tick 10 gives
        // 2560 / 11 = 232 and tick 1 gives 23. A fade out flips these, going from 23 to 232.
        int alpha = (fadeTicks << 8) / (fadeLength + 1);
        if (fadeOut) {
            alpha = 255 - alpha;
        }
        int size = screenWidth * screenHeight;
        // The buffer is reallocated only when the screen size changes, for example after
        // sizeChanged.
        if (fadeBuffer == null || fadeBuffer.length != size) {
            fadeBuffer = new int[size];
        }
        int argb = (alpha << 24) | fadeColor;
        for (int i = 0; i < size; i++) {
            fadeBuffer[i] = argb;
        }
        // The last argument, true, makes drawRGB blend by each pixel's alpha, so the frame stays
        // visible through the colour.
        g.drawRGB(fadeBuffer, 0, screenWidth, 0, 0, screenWidth, screenHeight, true);
    }

    private int keyBit(int code)
    {
        // Codes -6 and -7 are mapped to the soft-key bits before any game action is looked up. Any
        // other key with no game action gives 0; it sets no bit but still counts as a press in
        // keyPressed.
        if (code == -6) {
            return 0x100;
        }
        if (code == -7) {
            return 0x200;
        }
        switch (getGameAction(code)) {
        case UP:
            return 1;
        case DOWN:
            return 2;
        case LEFT:
            return 4;
        case RIGHT:
            return 8;
        case FIRE:
            return 0x10;
        }
        return 0;
    }

    protected void keyPressed(int code)
    {
        // Presses are ignored while the screen is inactive, but releases are not, so a key held
        // when input is switched off still clears its bit.
        if (active) {
            keys |= keyBit(code);
            pendingAction = 1;
            inputKey = code;
            dirty = true;
        }
    }

    protected void keyReleased(int code)
    {
        keys &= ~keyBit(code);
    }

    /**
     * Pauses through the shared GameScreen when the canvas is hidden, but only once that screen is
     * initialized.
     */
    protected void hideNotify()
    {
        if (GameScreen.initialized) {
            SceneRenderer.gameScreen.pauseGame();
        }
    }

    /**
     * Updates the shared size that drawFade uses for its buffer and its drawRGB area.
     */
    protected void sizeChanged(int w, int h)
    {
        screenWidth = w;
        screenHeight = h;
    }
}
