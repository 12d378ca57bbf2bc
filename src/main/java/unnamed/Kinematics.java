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

    /** Store the speed of velocity along forward and copy velocity. */
    public final void setPlane(Vec3 forward, Vec3 velocity)
    {
        radius = Vec3.dot(velocity, forward);
        center.set(velocity);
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
