// Plain stand-in for the M3G (JSR-184) renderer: a sprite node; only drawn.
package javax.microedition.m3g;

public class Sprite3D extends Node {
    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
    }
}
