// Plain stand-in for the M3G (JSR-184) renderer: a camera node; its projection is only drawn.
package javax.microedition.m3g;

public class Camera extends Node {
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
    }

    public void setParallel(float fovy, float aspectRatio, float near, float far) {
    }
}
