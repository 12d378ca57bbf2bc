package unnamed;

/**
 * 3D vector with XYZ components and two auxiliary float fields.
 * Used for positions, directions, velocities, and force calculations.
 */
public class Vec3
{
    public float x;
    public float y;
    public float z;
    /**
     * w is 1 from the zero and xyz constructors and copied by the copy constructor. No setter or
     * operation touches w or speed, and speed is never copied.
     */
    public float w;
    public float speed;

    public Vec3(Vec3 src, boolean flag)
    {
        this(src);
    }

    /**
     * Constructs a zero vector with w defaulting to 1.
     */
    public Vec3()
    {
        w = 1;
    }

    /**
     * Sets all three components at once.
     */
    public final void set(float xv, float yv, float zv)
    {
        x = xv;
        y = yv;
        z = zv;
    }

    public Vec3(Vec3 src)
    {
        x = src.x;
        y = src.y;
        z = src.z;
        w = src.w;
    }

    /**
     * Constructs a vector with the given components and a w of 1.
     */
    public Vec3(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        w = 1;
    }

    /**
     * Copies components from another vector.
     */
    public final void set(Vec3 src)
    {
        x = src.x;
        y = src.y;
        z = src.z;
    }

    /**
     * Computes the Euclidean length of this vector (sqrt of dot product with itself).
     */
    public final float length()
    {
        return (float)Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Normalizes the vector in place unless its length is near zero.
     */
    public final void normalize()
    {
        float len = (float)Math.sqrt(x * x + y * y + z * z);
        // Near-zero vectors are left unchanged rather than divided, so a zero vector stays zero
        // instead of becoming NaN.
        if (len > 1E-06F)
        {
            x /= len;
            y /= len;
            z /= len;
        }
    }

    /**
     * Subtracts another vector from this one component-wise.
     */
    public final void subtract(Vec3 src)
    {
        x -= src.x;
        y -= src.y;
        z -= src.z;
    }

    /**
     * Adds another vector to this one component-wise.
     */
    public final void add(Vec3 src)
    {
        x += src.x;
        y += src.y;
        z += src.z;
    }

    /**
     * Divides all components by the given scalar in place.
     */
    public final void divide(float value)
    {
        // A zero divisor gives infinite or NaN components under float rules.
        x /= value;
        y /= value;
        z /= value;
    }

    /**
     * Stores the component-wise difference (this = a - b).
     */
    public final void subtract(Vec3 a, Vec3 b)
    {
        x = a.x - b.x;
        y = a.y - b.y;
        z = a.z - b.z;
    }

    /**
     * Computes the cross product (this = a x b).
     */
    public final void cross(Vec3 a, Vec3 b)
    {
        // this must not be a or b, because x is overwritten before the y and z lines read it.
        x = a.y * b.z - a.z * b.y;
        y = a.z * b.x - a.x * b.z;
        z = a.x * b.y - a.y * b.x;
    }

    /**
     * Multiplies all components by the given scalar in place.
     */
    public final void scale(float scale)
    {
        x *= scale;
        y *= scale;
        z *= scale;
    }

    /**
     * Stores the component-wise sum (this = a + b).
     */
    public final void setSum(Vec3 a, Vec3 b)
    {
        x = a.x + b.x;
        y = a.y + b.y;
        z = a.z + b.z;
    }

    /**
     * Returns the dot product of two vectors.
     */
    static
    public final float dot(Vec3 a, Vec3 b)
    {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    /**
     * Returns the squared Euclidean length of this vector.
     */
    public final float lengthSquared()
    {
        return (x * x + y * y + z * z);
    }

    /**
     * Computes and stores the cross product a x b into the given result vector.
     */
    public static void crossProduct(Vec3 result, Vec3 a, Vec3 b)
    {
        // result must not be a or b, for the same reason as in cross.
        result.x = a.y * b.z - a.z * b.y;
        result.y = a.z * b.x - a.x * b.z;
        result.z = a.x * b.y - a.y * b.x;
    }

    /**
     * Returns the squared distance between two points.
     */
    public static float distanceSquared(Vec3 a, Vec3 b)
    {
        // Skips the square root, which is enough for comparing distances.
        float dx = b.x-a.x;
        float dy = b.y-a.y;
        float dz = b.z-a.z;
        return ((dx)*(dx) + (dy)*(dy) + (dz)*(dz));
    }

    /**
     * Returns the distance between two points.
     */
    public static float distance(Vec3 a, Vec3 b)
    {
        float dx = b.x-a.x;
        float dy = b.y-a.y;
        float dz = b.z-a.z;
        return (float)Math.sqrt((dx)*(dx) + (dy)*(dy) + (dz)*(dz));
    }

    /**
     * Stores a - b into the destination vector.
     */
    public static final void difference(Vec3 dest, Vec3 a, Vec3 b)
    {
        // Each component is read before it is written, so dest may be a or b.
        dest.x = a.x-b.x;
        dest.y = a.y-b.y;
        dest.z = a.z-b.z;
    }

    /**
     * Stores a + b into the destination vector.
     */
    public static final void sum(Vec3 dest, Vec3 a, Vec3 b)
    {
        // dest may be a or b; update passes the same vector for dest and a.
        dest.x = a.x+b.x;
        dest.y = a.y+b.y;
        dest.z = a.z+b.z;
    }
}
