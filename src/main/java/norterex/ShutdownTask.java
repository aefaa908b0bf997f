package norterex;

class ShutdownTask extends ButtonAction {
  final AgentSplitView owner;

  ShutdownTask(AgentSplitView owner, String id) {
    this.owner = owner;
    super(id);
  }

  @Override
  protected void execute() {
    owner.shutdown();
  }
}
