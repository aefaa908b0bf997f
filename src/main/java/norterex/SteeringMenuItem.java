package norterex;

import java.util.function.Consumer;

class SteeringMenuItem extends ButtonAction
{
  final Consumer onSelect;
  final String prompt;

  SteeringMenuItem(String name, Consumer onSelect, String prompt)
  {
    super(name);
    this.onSelect = onSelect;
    this.prompt = prompt;
  }

  @Override
  protected void execute()
  {
    onSelect.accept(prompt);
  }
}
