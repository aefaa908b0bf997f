package norterex;

import java.util.function.Consumer;

class RecentPromptMenuItem extends ButtonAction
{
  final Consumer onSelect;
  final AgentPreset recent;

  RecentPromptMenuItem(String name, Consumer onSelect, AgentPreset recent)
  {
    super(name);
    this.onSelect = onSelect;
    this.recent = recent;
  }

  @Override
  protected void execute()
  {
    onSelect.accept(recent);
  }
}
