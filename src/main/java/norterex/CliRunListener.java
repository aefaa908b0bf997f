/*
 * Handles run outcomes for an AgentSplitView. For a result, it cancels pending sessions when the
 * result is new, selects the session by its transcript id and updates the view. For an error, it
 * shows an error dialog with the message over the owner's window.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CliRunListener implements AgentRunListener {
  final AgentSplitView owner;

  CliRunListener(AgentSplitView owner) {
    this.owner = owner;
  }

  @Override
  public void onResult(@NotNull AgentRunResult result) {
    if (result.isNew()) {
      this.owner.sessions.cancelPending();
    }

    this.owner.sessions.selectSessionById(result.getSession().getTranscript().getSessionId());
    this.owner.update();
  }

  @Override
  public void onError(@NotNull String message) {
    MessageDialogs.showError("sgAgentCliDialogError", "Agent", "Failed to run Agent.", message, false, this.owner.window);
  }
}
