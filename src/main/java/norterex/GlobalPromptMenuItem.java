/*
 * Menu entry holding one global prompt and handing it to the callback given at construction
 * whenever it is executed.
 */
package norterex;

import java.util.function.Consumer;

class GlobalPromptMenuItem extends ButtonAction
{
  final Consumer<GlobalPrompt> onSelect;
  final GlobalPrompt globalPrompt;

  GlobalPromptMenuItem(String name, Consumer<GlobalPrompt> onSelect, GlobalPrompt globalPrompt)
  {
    super(name);
    this.onSelect = onSelect;
    this.globalPrompt = globalPrompt;
  }

  @Override
  protected void execute()
  {
    onSelect.accept(globalPrompt);
  }
}
