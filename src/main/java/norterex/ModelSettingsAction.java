/*
 * Confirmation handler of the model settings dialog: it reads the dialog's settings and applies
 * them to the session, then snapshots the session state, in that order.
 */
package norterex;

import java.util.function.BooleanSupplier;

class ModelSettingsAction extends ConfirmableAction
{
  final BooleanSupplier isCurrent;
  final SessionState session;
  final PromptNode node;
  final AgentConversationManager manager;
  final ModelSettingsDialog dialog;

  ModelSettingsAction(
    BooleanSupplier isCurrent,
    SessionState session,
    PromptNode node,
    AgentConversationManager manager,
    ModelSettingsDialog dialog)
  {
    this.isCurrent = isCurrent;
    this.session = session;
    this.node = node;
    this.manager = manager;
    this.dialog = dialog;
  }

  @Override
  protected void onConfirm()
  {
    if (isCurrent.getAsBoolean())
    {
      // The session may have moved to another node while the dialog was open, so settings are sent
      // only if the present node still has the session id of the node captured at open time and is
      // editable.
      if (session.getNode().getSessionId().equals(node.getSessionId())
        && session.getNode().isEditable())
      {
        manager.sendSettings(session, dialog.getSettings());
        manager.snapshotState(session);
      }
    }
  }
}
