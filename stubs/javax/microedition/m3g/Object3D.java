// Plain stand-in for the M3G (JSR-184) renderer: base of every scene object; keeps the user ID, finds by it and copies.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
    private int userID;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public Object3D find(int userID) {
        // Checks only itself. M3G's find also searches the objects this one refers to.
        return this.userID == userID ? this : null;
    }

    public final Object3D duplicate() {
        try {
            Object3D copy = (Object3D) clone();
            copy.copied();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e.toString());
        }
    }

    // Makes the fields of a fresh shallow copy its own (nodes below are copied, other objects shared).
    void copied() {
    }
}
