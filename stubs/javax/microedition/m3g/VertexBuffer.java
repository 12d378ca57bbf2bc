// Plain stand-in for the M3G (JSR-184) renderer: the vertex arrays of a shape; only drawn, so nothing is kept.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    public void setPositions(VertexArray positions, float scale, float[] bias) {
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
    }
}
