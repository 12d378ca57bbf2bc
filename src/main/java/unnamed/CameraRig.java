/*
 * Wraps an M3G camera in a root group whose transform places and aims it, and passes per-frame
 * update and dispose calls on to a list of registered Updatable objects. The constructors set
 * nothing, so setup must run before add, setFarPlane, look, update or dispose. look rebuilds the
 * root transform from an eye, a target and an up hint.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public final class CameraRig extends Updatable
{
    public Group root;
    public Camera camera;
    public Transform transform;
    private float fovy;
    private float aspect;
    private float farPlane;
    private float[] matrix;
    private ObjectList updatables;
    private Vec3 up;
    private Vec3 right;
    private Vec3 back;

    public CameraRig() {
        this(false);
    }

    public CameraRig(boolean flag) {
    }

    public final void add(Updatable updatable) {
        this.updatables.add(updatable);
    }

    /**
     * Keeps the current field of view and aspect ratio and changes only the far distance; the near
     * plane stays at 1.
     */
    public final void setFarPlane(float farPlane) {
        this.farPlane = farPlane;
        this.camera.setPerspective(this.fovy, this.aspect, 1.0F, this.farPlane);
    }

    public final void setup(float aspect, float fovy) {
        this.transform = new Transform();
        this.matrix = new float[16];
        this.camera = new Camera();
        this.root = new Group();
        new Vec3();
        new Vec3();
        this.right = new Vec3();
        this.back = new Vec3();
        this.up = new Vec3();

        this.farPlane = 1200.0F;
        this.fovy = fovy;
        this.aspect = aspect;
        this.camera.setPerspective(this.fovy, this.aspect, 1.0F, this.farPlane);
        ((Transformable)this.root).setTransform(this.transform);
        this.root.addChild(this.camera);
        this.updatables = new ObjectList(false);
    }

    /**
     * Builds an orthonormal basis: back points from target to eye, right is upHint × back, and up
     * is back × right. up is already unit length because back and right are unit and
     * perpendicular. upHint must not be parallel to the view direction, or right becomes a zero
     * vector.
     */
    public final void look(Vec3 eye, Vec3 target, Vec3 upHint, Vec3 backOut) {
        Vec3.difference(this.back, eye, target);
        this.back.normalize();
        backOut.set(this.back);
        Vec3.crossProduct(this.right, upHint, this.back);
        this.right.normalize();
        Vec3.crossProduct(this.up, this.back, this.right);
        // Transform.set reads 16 floats row by row, so right, up and back fill the first three
        // columns and eye fills the translation column; the camera's negative Z axis, the way an
        // M3G camera looks, then points at the target.
        this.matrix[0] = this.right.x;
        this.matrix[4] = this.right.y;
        this.matrix[8] = this.right.z;
        this.matrix[12] = 0.0F;
        this.matrix[1] = this.up.x;
        this.matrix[5] = this.up.y;
        this.matrix[9] = this.up.z;
        this.matrix[13] = 0.0F;
        this.matrix[2] = this.back.x;
        this.matrix[6] = this.back.y;
        this.matrix[10] = this.back.z;
        this.matrix[14] = 0.0F;
        this.matrix[3] = eye.x;
        this.matrix[7] = eye.y;
        this.matrix[11] = eye.z;
        this.matrix[15] = 1.0F;
        this.transform.set(this.matrix);
        ((Transformable)this.root).setTransform(this.transform);
    }

    /**
     * Afterwards the list is null, so add and update need a fresh setup.
     */
    public final void dispose() {
        int count = this.updatables.size;
        for(int i = 0; i < count; ++i) {
            ((Updatable)this.updatables.get(i)).dispose();
        }

        this.updatables.clear();
        this.updatables = null;
    }

    public final void update() {
        int count = this.updatables.size;
        for(int i = 0; i < count; ++i) {
            ((Updatable)this.updatables.get(i)).update();
        }

    }
}
