package unnamed;

/**
 * Motion state holding a vector and a scalar speed.
 */
public final class Kinematics
{
    public float speed;
    public Vec3 vector = new Vec3();

    public void setXY(float x, float y)
    {
        vector.x = x;
        vector.y = y;
    }

    /** Store the speed of velocity along forward and copy velocity. */
    public final void apply(Vec3 forward, Vec3 velocity)
    {
        speed = Vec3.dot(velocity, forward);
        vector.set(velocity);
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
