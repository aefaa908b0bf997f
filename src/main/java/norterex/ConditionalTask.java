/*
 * Button action that runs its Runnable only while the owning AgentSplitView is not closed; after
 * closing, executing it does nothing.
 */
package norterex;

class ConditionalTask extends ButtonAction {
  final Runnable action;
  final AgentSplitView owner;

  ConditionalTask(AgentSplitView owner, String label, Runnable action) {
    this.owner = owner;
    this.action = action;
    super(label);
  }

  @Override
  protected void execute() {
    if (!this.owner.closed) {
      this.action.run();
    }

  }
}
