package unnamed;

// Task markers in the loader's id lists: high word -1, low word the task slot.
public final class CommonIds {

  /**
   * Equals 0xFFFFFFFF00000000, which is slot 0. The next marker is slot 1.
   */
  public static final long queuePropsTask = -4294967296L;
  public static final long loadTrackTask = -4294967295L;
}
