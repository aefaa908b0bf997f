package norterex;

import java.util.function.Consumer;

class PresetMenuItem extends ButtonAction
{
  final Consumer onSelect;
  final GlobalPrompt preset;

  PresetMenuItem(String name, Consumer onSelect, GlobalPrompt preset)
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
