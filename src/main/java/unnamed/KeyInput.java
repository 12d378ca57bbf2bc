package unnamed;

// Task 0: runs after a track's props list (trackKeys[t][1]) is loaded and
// queues the prop models that list places (CarModel.modelIds), each once.
public final class KeyInput extends Task {

  public KeyInput(boolean flag) {
  }

  public final void execute(long key) {
    ObjectList props = BaseScreen.resources.getData(key);
    // One flag per model, so a model placed many times is queued once.
    boolean[] used = new boolean[CarModel.modelIds.length];
    int count = 0;
    // each prop is 7 floats; the first is its model index + 1
    for (int ofs = props.size; ofs < props.size + props.growth; ofs += 28) {
      int model = (int) Float.intBitsToFloat(SceneResourceLoader.readInt(props.data, ofs)) - 1;
      if (!used[model]) {
        used[model] = true;
        count++;
      }
    }
    long[] ids = new long[count];
    for (int i = 0; i < used.length; i++) {
      if (used[i]) {
        // Filled from the end, so ids lists the models in descending index order.
        ids[--count] = CarModel.modelIds[i];
      }
    }
    BaseScreen.resources.appendSequence(ids);
  }
}
