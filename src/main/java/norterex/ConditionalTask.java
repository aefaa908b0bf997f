package norterex;

class ConditionalTask extends ButtonAction {
  final Runnable action;
  final AgentSplitView owner;

  ConditionalTask(AgentSplitView owner, String id, Runnable action) {
    this.owner = owner;
    this.action = action;
    super(id);
  }

  @Override
  protected void execute() {
    if (!this.owner.closed) {
      this.action.run();
    }

  }
}
