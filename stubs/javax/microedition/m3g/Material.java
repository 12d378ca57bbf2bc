// Plain stand-in for the M3G (JSR-184) renderer: lighting colours of an appearance; only drawn.
package javax.microedition.m3g;

public class Material extends Object3D {
    public void setColor(int target, int argb) {
    }

    public void setShininess(float shininess) {
    }
}
