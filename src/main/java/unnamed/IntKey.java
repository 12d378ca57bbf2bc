package unnamed;

/**
 * Integer wrapper usable as a hash key.
 */
public final class IntKey
{
    public int value;

    public IntKey(int key)
    {
        value = key;
    }

    public final int hashCode()      { return value; }

    public final boolean equals(Object other)
    {
        if (other instanceof IntKey && ((IntKey)other).value == this.value)
            return true;
        return false;
    }
}
