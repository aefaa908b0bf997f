package norterex;

class RefreshTask extends ButtonAction {
  final AgentSplitView owner;

  RefreshTask(AgentSplitView owner, String id) {
    this.owner = owner;
    super(id);
  }

  @Override
  protected void execute() {
    this.owner.refresh();
  }
}
