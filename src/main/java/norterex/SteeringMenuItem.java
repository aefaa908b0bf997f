/*
 * Menu entry holding one steering prompt string and passing it to the callback when executed.
 */
package norterex;

import java.util.function.Consumer;

class SteeringMenuItem extends ButtonAction
{
  final Consumer<String> onSelect;
  final String prompt;

  SteeringMenuItem(String name, Consumer<String> onSelect, String prompt)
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
