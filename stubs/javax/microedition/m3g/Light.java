// Plain stand-in for the M3G (JSR-184) renderer: a light node; keeps mode and intensity.
package javax.microedition.m3g;

public class Light extends Node {
    private int mode = 129;
    private float intensity = 1.0F;

    public int getMode() {
        return mode;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setSpotAngle(float angle) {
    }

    public void setSpotExponent(float exponent) {
    }
}
