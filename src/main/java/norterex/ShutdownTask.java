/*
 * Button action that calls shutdown on the owning AgentSplitView every time it executes, without
 * checking the closed flag.
 */
package norterex;

class ShutdownTask extends ButtonAction {
  final AgentSplitView owner;

  ShutdownTask(AgentSplitView owner, String label) {
    this.owner = owner;
    super(label);
  }

  @Override
  protected void execute() {
    owner.shutdown();
  }
}
