/*
 * Task whose execution ignores its key and preloads the race scene's stage.
 */
package unnamed;

public final class RefreshTrigger extends Task {

  public final void execute(long key) {
    SceneRenderer.raceScene.preloadStage();
  }
}
