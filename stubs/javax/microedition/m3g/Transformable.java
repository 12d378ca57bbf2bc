// Plain stand-in for the M3G (JSR-184) renderer: translation, orientation and matrix of an object, composed as T R M.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private float tx, ty, tz;
    private Transform orientation = new Transform();
    private Transform matrix = new Transform();

    public void setTranslation(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    public void translate(float tx, float ty, float tz) {
        this.tx += tx;
        this.ty += ty;
        this.tz += tz;
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        orientation.postRotate(angle, ax, ay, az);
    }

    public void setTransform(Transform transform) {
        if (transform == null) {
            matrix.setIdentity();
        } else {
            matrix.set(transform);
        }
    }

    /**
     * Unlike M3G, which composes T R S M, this stub keeps no scale, so the composite is only T R
     * M.
     */
    public void getCompositeTransform(Transform transform) {
        transform.setIdentity();
        transform.postTranslate(tx, ty, tz);
        transform.postMultiply(orientation);
        transform.postMultiply(matrix);
    }

    void copied() {
        super.copied();
        orientation = new Transform(orientation);
        matrix = new Transform(matrix);
    }
}
