package norterex;

import org.jetbrains.annotations.NotNull;

class CliRunListener implements AgentRunListener {
  final AgentController owner;

  CliRunListener(AgentController owner) {
    this.owner = owner;
  }

  @Override
  public void onResult(@NotNull AgentRunResult result) {
    if (result.getSession().isNew()) {
      this.owner.sessions.clear();
    }

    this.owner.sessions.select(result.getSession().getConversation().getId());
    this.owner.update();
  }

  @Override
  public void onError(@NotNull String message) {
    MessageDialogs.show("sgAgentCliDialogError", this.owner.getShell(), "Failed to run Agent.", message, false, this.owner.dialogContext, new TextKind[0]);
  }
}
