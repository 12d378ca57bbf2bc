// Plain stand-in for the M3G (JSR-184) renderer: blending settings; only drawn.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;

    public void setBlending(int mode) {
    }

    public void setAlphaThreshold(float threshold) {
    }

    public void setDepthOffset(float factor, float units) {
    }
}
