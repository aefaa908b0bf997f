/*
 * Menu entry carrying one agent preset and handing it to the supplied callback when executed.
 */
package norterex;

import java.util.function.Consumer;

class PresetMenuItem extends ButtonAction
{
  final Consumer<AgentPreset> onSelect;
  final AgentPreset preset;

  PresetMenuItem(String name, Consumer<AgentPreset> onSelect, AgentPreset preset)
  {
    super(name);
    this.onSelect = onSelect;
    this.preset = preset;
  }

  @Override
  protected void execute()
  {
    onSelect.accept(preset);
  }
}
