// Plain stand-in for the M3G (JSR-184) renderer: a node holding child nodes; find and duplicate walk them.
package javax.microedition.m3g;

import java.util.Vector;

/**
 * Unlike M3G, addChild here rejects only a child that already has a parent, not this group itself
 * or its ancestors.
 */
public class Group extends Node {
    private Vector<Node> children = new Vector<Node>();

    public void addChild(Node child) {
        if (child.parent != null) {
            throw new IllegalArgumentException("child already has a parent");
        }
        child.parent = this;
        children.addElement(child);
    }

    public void removeChild(Node child) {
        if (child != null && child.parent == this) {
            children.removeElement(child);
            child.parent = null;
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return children.elementAt(index);
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = getChild(i).find(userID);
        }
        return found;
    }

    void copied() {
        super.copied();
        Vector<Node> original = children;
        children = new Vector<Node>();
        for (int i = 0; i < original.size(); i++) {
            addChild((Node) original.elementAt(i).duplicate());
        }
    }
}
