package norterex;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ModelSettingsDialog extends Dialog
{
  @NotNull private final SettingsEditor holder;
  @NotNull private ModelSettings settings;

  static void open(
    @NotNull AgentConversationManager root,
    @NotNull SessionState session,
    @NotNull ParentWindow parent,
    @NotNull BooleanSupplier supplier)
  {
    final PromptNode node = session.getNode();
    if (!node.isEditable() || !supplier.getAsBoolean())
      return;

    final AgentType type = Checks.notNull(node.getUpdate()).getType();
    final SettingsEditor holder = root.context.getRegistry().startSessionTask(type, root.context.getConfigs().getBackendState(type), () -> {});
    final ModelSettingsDialog dialog = new ModelSettingsDialog(
      holder,
      node.getOverrides().getSettings(),
      parent);
    dialog.show(new ModelSettingsAction(
      supplier,
      session,
      node,
      root,
      dialog));
  }

  private ModelSettingsDialog(
    @NotNull SettingsEditor holder,
    @NotNull ModelSettings settings,
    @NotNull ParentWindow parent)
  {
    super(
      SWT.DIALOG_TRIM | SWT.RESIZE | SWT.SHEET,
      "sgAgentModelSettings",
      parent);
    this.holder = holder;
    this.settings = settings;
    setTitle("Model Settings");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent)
  {
    final Composite content = Layouts.createComposite(parent);
    this.holder.createControls(content);
    this.holder.setSettings(this.settings);
    final SettingsPanelLayout layout = SettingsPanelLayout.create(content);
    layout.fillBoth();
    this.holder.layoutControls(layout);
    return content;
  }

  @Override
  protected void reloadSettings()
  {
    this.settings = holder.getSettings();
    super.reloadSettings();
  }

  @NotNull
  public ModelSettings getSettings()
  {
    return settings;
  }
}
