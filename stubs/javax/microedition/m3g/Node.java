// Plain stand-in for the M3G (JSR-184) renderer: a scene graph node; knows its parent group.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Group parent;

    void copied() {
        super.copied();
        parent = null;
    }
}
