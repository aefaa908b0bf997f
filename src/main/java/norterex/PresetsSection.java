/*
 * Drop-down button that holds a prompt node's presets, model options and a save action. The
 * constructor disables the save action, and each update enables it and the button only for a
 * non-null, editable node. Update also sets the button text to an escaped preset summary, the
 * tooltip to the preset details, and a menu populator that delegates to PromptMenus.populateMenu.
 */
package norterex;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PresetsSection
{
  @NotNull private final RadioGroup presetGroup;
  @NotNull private final Button presetButton;
  @NotNull private final ButtonAction saveAction;

  PresetsSection(@NotNull Composite parent, @NotNull ButtonAction saveAction)
  {
    presetGroup = new RadioGroup("Presets");
    this.saveAction = saveAction;
    saveAction.setEnabled(false);
    presetButton = presetGroup.createButton(parent);
  }

  @NotNull Control getControl()
  {
    return presetButton;
  }

  void update(
    @Nullable PromptNode node,
    @NotNull AgentHost host,
    @NotNull Consumer<AgentPreset> onPreset,
    @NotNull Consumer<UnaryOperator<ModelSettings>> onSettings)
  {
    final PromptDetails details = node != null ? node.getDetails() : null;
    // A null node counts as not editable, so the menu stays disabled until a real node arrives.
    final boolean mayEdit = node != null && node.isEditable();
    saveAction.setEnabled(mayEdit);

    // The populator captures this call's node and callbacks, so the menu is built from the node
    // passed to the latest update.
    presetGroup.setMenuPopulator(menu -> PromptMenus.populateMenu(
      menu,
      node,
      host,
      onPreset,
      onSettings,
      saveAction));
    presetGroup.setEnabled(mayEdit);
    // Mnemonic escaping keeps characters in a preset name from being read as a keyboard
    // accelerator.
    presetGroup.setText(Mnemonics.escape(PromptFormat.presetSummary(node)));
    // No tooltip is shown when there is no node or the node has no details.
    presetButton.setToolTipText(
      node != null && details != null
        ? PromptFormat.presetDetails(node)
        : null);
  }

  void addSection(@NotNull Section section)
  {
    presetGroup.bindTo(section);
  }
}
