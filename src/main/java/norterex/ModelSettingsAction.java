package norterex;

import java.util.function.BooleanSupplier;

class ModelSettingsAction extends ConfirmableAction
{
  final BooleanSupplier supplier;
  final SessionState session;
  final PromptNode node;
  final AgentConversationManager root;
  final ModelSettingsDialog dialog;

  ModelSettingsAction(
    BooleanSupplier supplier,
    SessionState session,
    PromptNode node,
    AgentConversationManager root,
    ModelSettingsDialog dialog)
  {
    this.supplier = supplier;
    this.session = session;
    this.node = node;
    this.root = root;
    this.dialog = dialog;
  }

  @Override
  protected void onConfirm()
  {
    if (supplier.getAsBoolean())
    {
      if (session.getNode().getSessionId().equals(node.getSessionId())
        && session.getNode().isEditable())
      {
        root.sendPrompt(session, dialog.getSettings());
        root.snapshotState(session);
      }
    }
  }
}
