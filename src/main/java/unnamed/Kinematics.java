package unnamed;

/**
 * Motion state holding a vector and a scalar speed.
 */
public final class Kinematics
{
    public float radius;
    public Vec3 center = new Vec3();

    public void moveTo(float x, float y)
    {
        center.x = x;
        center.y = y;
    }

    /** Store the distance of point along normal and copy normal. */
    public final void setPlane(Vec3 point, Vec3 normal)
    {
        // radius becomes normal · point, the plane's distance from the origin when the normal has
        // unit length.
        radius = Vec3.dot(normal, point);
        center.set(normal);
    }

    public Kinematics(boolean flag)
    {
    }

    public Kinematics()
    {
        new Vec3();
        new Vec3();
    }
}
