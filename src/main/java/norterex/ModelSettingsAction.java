package norterex;

import java.util.function.BooleanSupplier;

class ModelSettingsAction extends ConfirmableAction
{
  final BooleanSupplier supplier;
  final SessionState session;
  final PromptNode node;
  final SessionContext root;
  final ModelSettingsDialog dialog;

  ModelSettingsAction(
    BooleanSupplier supplier,
    SessionState session,
    PromptNode node,
    SessionContext root,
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
      if (session.getNode().getId().equals(node.getId())
        && session.getNode().isEditable())
      {
        root.getSessionManager().setModelSettings(session, dialog.getSettings());
        root.getSessionManager().saveSettings(session);
      }
    }
  }
}
