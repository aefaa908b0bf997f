/*
 * Menu entry holding one recent prompt and handing it to the supplied callback when executed.
 */
package norterex;

import java.util.function.Consumer;

class RecentPromptMenuItem extends ButtonAction
{
  final Consumer<GlobalPrompt> onSelect;
  final GlobalPrompt prompt;

  RecentPromptMenuItem(String name, Consumer<GlobalPrompt> onSelect, GlobalPrompt prompt)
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
