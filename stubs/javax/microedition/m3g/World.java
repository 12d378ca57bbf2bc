// Plain stand-in for the M3G (JSR-184) renderer: the root group of a scene; background and camera are only drawn.
package javax.microedition.m3g;

public class World extends Group {
    public World() {
    }

    /**
     * Ignored in this stub; real M3G World keeps the background.
     */
    public void setBackground(Background background) {
    }

    public void setActiveCamera(Camera camera) {
    }
}
