package unnamed;

// Task markers in the loader's id lists: high word -1, low word the task slot.
public final class CommonIds {

  public static final long sharedId = -4294967296L;
  public static final long listEnd = -4294967295L;
}
