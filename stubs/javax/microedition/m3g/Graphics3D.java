// Plain stand-in for the M3G (JSR-184) renderer: the single 3D context; draws nothing.
package javax.microedition.m3g;

public class Graphics3D {
    private static final Graphics3D instance = new Graphics3D();

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        return instance;
    }

    public void bindTarget(Object target) {
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
    }

    public void releaseTarget() {
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public void clear(Background background) {
    }

    public void render(World world) {
    }

    public void render(Node node, Transform transform) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void resetLights() {
    }
}
