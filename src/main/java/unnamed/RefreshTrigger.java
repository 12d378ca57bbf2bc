package unnamed;

public final class RefreshTrigger extends Task {

  public final void execute(long value) {
    SceneRenderer.raceScene.preloadStage();
  }
}
