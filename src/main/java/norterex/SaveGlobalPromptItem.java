/*
 * Menu entry that runs its stored action when executed, with the label chosen by the caller.
 */
package norterex;

class SaveGlobalPromptItem extends ButtonAction
{
  final Runnable action;

  SaveGlobalPromptItem(String name, Runnable action)
  {
    super(name);
    this.action = action;
  }

  @Override
  protected void execute()
  {
    action.run();
  }
}
