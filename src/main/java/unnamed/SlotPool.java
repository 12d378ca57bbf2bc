package unnamed;

public final class SlotPool extends ComponentBase
{
    private ComponentBase[] slots;

    public final int release()
    {
        // Needs a prior successful acquire, since slots must hold an array of at least ten
        // entries.
        for (int i = 0; i < 10; i++)
        {
            this.slots[i] = null;
        }

        this.slots = null;
        this.state = 0;

        return 0;
    }

    public final int acquire()
    {
        try
        {
            this.slots = new ComponentBase[10];
        }
        catch (Exception e)
        {
            // On failure, returns -1 and leaves state unchanged.
            return -1;
        }

        // State becomes 2 only after allocation succeeds.
        this.state = 2;

        return 0;
    }
}
