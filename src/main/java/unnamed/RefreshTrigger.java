package unnamed;

public final class RefreshTrigger extends Task {

  public final void execute(long value) {
    Engine.board.reload();
  }
}
