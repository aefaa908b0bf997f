package norterex;

class ConditionalTask extends ButtonAction {
  final Runnable action;
  final AgentController owner;

  ConditionalTask(AgentController owner, String id, Runnable action) {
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
