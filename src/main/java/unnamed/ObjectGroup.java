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
        int n = objects.size;
        for (int i = 0; i < n; i++)
        {
            Updatable u = (Updatable)objects.get(i);
            if (u != null)
                u.dispose();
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
    public final int add(Updatable u)
    {
        objects.add(u);
        return 0;
    }

    /** Call tick on all managed objects. */
    public final int tick()
    {
        int n = objects.size;
        for (int i = 0; i < n; i++)
        {
            Updatable u = (Updatable)objects.get(i);
            if (u != null)
                u.update();
        }
        return 0;
    }
}
