/*
 * Wraps one int so that instances holding equal values compare equal and hash alike as keys.
 */
package unnamed;

/**
 * Integer wrapper usable as a hash key.
 */
public final class IntKey
{
    public int key;

    public IntKey(int key)
    {
        this.key = key;
    }

    /**
     * The hash is the int itself, consistent with equals.
     */
    public final int hashCode()      { return key; }

    public final boolean equals(Object other)
    {
        if (other instanceof IntKey && ((IntKey)other).key == this.key)
            return true;
        return false;
    }
}
