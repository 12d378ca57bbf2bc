// Plain stand-in for the M3G (JSR-184) renderer: what clears the screen; keeps its crop position, the rest is only drawn.
package javax.microedition.m3g;

public class Background extends Object3D {
    private int cropX;
    private int cropY;

    public void setColorClearEnable(boolean enable) {
    }

    public void setColor(int argb) {
    }

    public void setImage(Image2D image) {
        cropX = 0;
        cropY = 0;
    }

    public void setImageMode(int modeX, int modeY) {
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
        this.cropX = cropX;
        this.cropY = cropY;
    }

    public int getCropX() {
        return cropX;
    }

    public int getCropY() {
        return cropY;
    }
}
