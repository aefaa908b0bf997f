package norterex;

class RefreshTask extends ButtonAction {
  final AgentController owner;

  RefreshTask(AgentController owner, String id) {
    this.owner = owner;
    super(id);
  }

  @Override
  protected void execute() {
    this.owner.refresh();
  }
}
