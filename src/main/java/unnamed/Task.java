package unnamed;

// A job the resource loader runs when its sequence reaches a task marker (CommonIds).
public abstract class Task {

  public abstract void execute(long key);
}
