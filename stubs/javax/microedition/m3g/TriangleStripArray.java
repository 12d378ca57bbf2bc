// Plain stand-in for the M3G (JSR-184) renderer: triangle strips of a shape; only drawn, so nothing is kept.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    public TriangleStripArray(int[] indices, int[] stripLengths) {
    }

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
    }
}
