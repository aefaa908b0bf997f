/*
 * Button action that calls refresh on the owning AgentSplitView every time it executes.
 */
package norterex;

class RefreshTask extends ButtonAction {
  final AgentSplitView owner;

  RefreshTask(AgentSplitView owner, String label) {
    this.owner = owner;
    super(label);
  }

  @Override
  protected void execute() {
    this.owner.refresh();
  }
}
