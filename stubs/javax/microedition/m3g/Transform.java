// Plain stand-in for the M3G (JSR-184) renderer: a real 4x4 row-major float matrix.
package javax.microedition.m3g;

/**
 * Does real 4x4 row-major matrix math, as M3G does, but a few argument checks behave differently,
 * as noted below.
 */
public class Transform {
    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public Transform(Transform transform) {
        set(transform);
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = i % 5 == 0 ? 1.0F : 0.0F;
        }
    }

    /**
     * A source array shorter than 16 throws ArrayIndexOutOfBoundsException here, where M3G throws
     * IllegalArgumentException.
     */
    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    /**
     * A destination array shorter than 16 gets the same different exception.
     */
    public void get(float[] matrix) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    // Gauss-Jordan elimination with partial pivoting.
    public void invert() {
        float[] a = new float[16];
        float[] r = new float[16];
        System.arraycopy(m, 0, a, 0, 16);
        for (int i = 0; i < 16; i++) {
            r[i] = i % 5 == 0 ? 1.0F : 0.0F;
        }
        for (int c = 0; c < 4; c++) {
            int p = c;
            for (int row = c + 1; row < 4; row++) {
                if (Math.abs(a[row * 4 + c]) > Math.abs(a[p * 4 + c])) {
                    p = row;
                }
            }
            if (a[p * 4 + c] == 0.0F) {
                throw new ArithmeticException("singular matrix");
            }
            for (int k = 0; k < 4; k++) {
                float t = a[c * 4 + k];
                a[c * 4 + k] = a[p * 4 + k];
                a[p * 4 + k] = t;
                t = r[c * 4 + k];
                r[c * 4 + k] = r[p * 4 + k];
                r[p * 4 + k] = t;
            }
            float d = a[c * 4 + c];
            for (int k = 0; k < 4; k++) {
                a[c * 4 + k] /= d;
                r[c * 4 + k] /= d;
            }
            for (int row = 0; row < 4; row++) {
                float f = a[row * 4 + c];
                if (row != c && f != 0.0F) {
                    for (int k = 0; k < 4; k++) {
                        a[row * 4 + k] -= f * a[c * 4 + k];
                        r[row * 4 + k] -= f * r[c * 4 + k];
                    }
                }
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    // Multiplies each 4-element column vector (x, y, z, w) of the array by this matrix, in place.
    public void transform(float[] vectors) {
        // If the array length is not a multiple of 4, the trailing elements are left untouched
        // here, where M3G throws IllegalArgumentException.
        for (int v = 0; v + 3 < vectors.length; v += 4) {
            float x = vectors[v], y = vectors[v + 1], z = vectors[v + 2], w = vectors[v + 3];
            for (int row = 0; row < 4; row++) {
                vectors[v + row] = m[row * 4] * x + m[row * 4 + 1] * y + m[row * 4 + 2] * z + m[row * 4 + 3] * w;
            }
        }
    }

    // this = this * transform
    public void postMultiply(Transform transform) {
        postMultiply(transform.m);
    }

    private void postMultiply(float[] b) {
        float[] r = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                r[row * 4 + col] = m[row * 4] * b[col] + m[row * 4 + 1] * b[4 + col]
                        + m[row * 4 + 2] * b[8 + col] + m[row * 4 + 3] * b[12 + col];
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    // Rotation of angle degrees about the axis (ax, ay, az), counter-clockwise looking down the axis.
    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0.0F) {
            return;
        }
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0.0F) {
            throw new IllegalArgumentException("zero rotation axis");
        }
        float x = ax / len, y = ay / len, z = az / len;
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1.0F - c;
        postMultiply(new float[] {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0.0F,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0.0F,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F});
    }

    public void postTranslate(float tx, float ty, float tz) {
        postMultiply(new float[] {1.0F, 0.0F, 0.0F, tx, 0.0F, 1.0F, 0.0F, ty, 0.0F, 0.0F, 1.0F, tz, 0.0F, 0.0F, 0.0F, 1.0F});
    }

    public void postScale(float sx, float sy, float sz) {
        postMultiply(new float[] {sx, 0.0F, 0.0F, 0.0F, 0.0F, sy, 0.0F, 0.0F, 0.0F, 0.0F, sz, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F});
    }
}
