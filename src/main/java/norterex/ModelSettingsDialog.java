/*
 * Sheet-style dialog for editing the model settings of a session's current node. The static open
 * method creates a settings editor for the node's agent type, seeds the dialog with the node's
 * override settings and shows it with a ModelSettingsAction, which reads getSettings on confirm.
 * createContent builds the editor's controls, loads the stored settings into them and lays them
 * out; reloadSettings copies the editor's values back into the settings field before the base
 * dialog continues.
 */
package norterex;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ModelSettingsDialog extends Dialog
{
  @NotNull private final SettingsEditor editor;
  @NotNull private ModelSettings settings;

  static void open(
    @NotNull AgentConversationManager manager,
    @NotNull SessionState session,
    @NotNull ParentWindow parent,
    @NotNull BooleanSupplier isCurrent)
  {
    final PromptNode node = session.getNode();
    // Nothing opens for a read-only node or when the caller no longer reports itself current.
    if (!node.isEditable() || !isCurrent.getAsBoolean())
      return;

    final AgentType type = Checks.notNull(node.getUpdate()).getType();
    final SettingsEditor editor = manager.context.getRegistry().startSessionTask(type, manager.context.getConfigs().getBackendState(type), () -> {});
    final ModelSettingsDialog dialog = new ModelSettingsDialog(
      editor,
      node.getOverrides().getSettings(),
      parent);
    dialog.show(new ModelSettingsAction(
      isCurrent,
      session,
      node,
      manager,
      dialog));
  }

  private ModelSettingsDialog(
    @NotNull SettingsEditor editor,
    @NotNull ModelSettings settings,
    @NotNull ParentWindow parent)
  {
    super(
      SWT.DIALOG_TRIM | SWT.RESIZE | SWT.SHEET,
      "sgAgentModelSettings",
      parent);
    this.editor = editor;
    this.settings = settings;
    setTitle("Model Settings");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent)
  {
    final Composite content = Layouts.createComposite(parent);
    this.editor.createControls(content);
    // The settings can only be pushed into the editor after createControls has built the controls
    // they fill.
    this.editor.setSettings(this.settings);
    final SettingsPanelLayout layout = SettingsPanelLayout.create(content);
    layout.fillBoth();
    this.editor.layoutControls(layout);
    return content;
  }

  @Override
  protected void reloadSettings()
  {
    // The field is refreshed from the editor first, so getSettings returns what the user edited.
    this.settings = editor.getSettings();
    super.reloadSettings();
  }

  @NotNull
  public ModelSettings getSettings()
  {
    return settings;
  }
}
