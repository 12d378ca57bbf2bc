// Plain stand-in for the M3G (JSR-184) renderer: ignores the bytes and returns a blank placeholder scene.
package javax.microedition.m3g;

import java.io.IOException;

public class Loader {
    private Loader() {
    }

    // One root World: child 0 is a mesh whose appearance 0 has texture 0 (a material),
    // and a Group with user ID 1 holds a mesh with user ID 2 (a shape).
    public static Object3D[] load(byte[] data, int offset) throws IOException {
        Appearance textured = new Appearance();
        textured.setTexture(0, new Texture2D(new Image2D(99, 8, 8)));
        Mesh shape = new Mesh(new VertexBuffer(), new TriangleStripArray(0, new int[] {3}), new Appearance());
        shape.setUserID(2);
        Group group = new Group();
        group.setUserID(1);
        group.addChild(shape);
        World world = new World();
        world.addChild(new Mesh(new VertexBuffer(), new TriangleStripArray(0, new int[] {3}), textured));
        world.addChild(group);
        return new Object3D[] {world};
    }
}
