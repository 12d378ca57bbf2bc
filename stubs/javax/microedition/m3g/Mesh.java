// Plain stand-in for the M3G (JSR-184) renderer: a drawn shape; keeps its appearance (one submesh).
package javax.microedition.m3g;

public class Mesh extends Node {
    private Appearance[] appearances;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        appearances = new Appearance[] {appearance};
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public Appearance getAppearance(int index) {
        // Only index 0 exists here, as for a one-submesh M3G mesh.
        return appearances[index];
    }

    void copied() {
        super.copied();
        appearances = appearances.clone();
    }
}
