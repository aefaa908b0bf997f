package norterex;

class ShutdownTask extends ButtonAction {
  final AgentController owner;

  ShutdownTask(AgentController owner, String id) {
    this.owner = owner;
    super(id);
  }

  @Override
  protected void execute() {
    owner.shutdown();
  }
}
