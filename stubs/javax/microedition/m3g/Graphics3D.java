// Plain stand-in for the M3G (JSR-184) renderer: the single 3D context; clears its viewport to black, draws no 3D.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * Draws no scene: render only blacks out the viewport and clear ignores the given background,
 * unlike M3G, which uses both.
 */
public class Graphics3D {
    private static final Graphics3D instance = new Graphics3D();
    private Graphics target;
    private int x, y, width, height;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        return instance;
    }

    public void bindTarget(Object target) {
        bindTarget(target, true, 0);
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        this.target = target instanceof Graphics ? (Graphics) target : null;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void clear(Background background) {
        if (target != null) {
            target.setColor(0);
            target.fillRect(x, y, width, height);
        }
    }

    public void render(World world) {
        clear(null);
    }

    public void render(Node node, Transform transform) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void resetLights() {
    }
}
