package unnamed;

/**
 * Component that manages a list of Updatable objects.
 * Provides batch init, tick, and destroy lifecycle control.
 */
public final class ObjectGroup extends ComponentBase
{
    private ObjectList objects;

    /** Destroy all objects in the group and release the list. */
    public final int destroy()
    {
        // Entries are disposed and then the list is dropped, so add or tick before the next init
        // throws NullPointerException.
        int size = objects.size;
        for (int i = 0; i < size; i++)
        {
            Updatable updatable = (Updatable)objects.get(i);
            if (updatable != null)
                updatable.dispose();
        }
        objects.clear();
        objects = null;
        return 0;
    }

    /** Initialize the internal object list. */
    public final int init()
    {
        objects = new ObjectList(false);
        return 0;
    }

    /** Register an Updatable for lifecycle management. */
    public final int add(Updatable updatable)
    {
        objects.add(updatable);
        return 0;
    }

    /** Call tick on all managed objects. */
    public final int tick()
    {
        // size is read once before the loop; null entries are skipped.
        int size = objects.size;
        for (int i = 0; i < size; i++)
        {
            Updatable updatable = (Updatable)objects.get(i);
            if (updatable != null)
                updatable.update();
        }
        return 0;
    }
}
