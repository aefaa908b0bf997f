/*
 * Opens the panel's prompts menu at its prompt control; setSession must have set the menu, as a
 * null one fails Checks.notNull.
 */
package norterex;

class PromptsAction extends ButtonAction {
    final PromptPanel panel;

    PromptsAction(PromptPanel panel, String name) {
        super( name );
        this.panel = panel;
    }

    @Override
    protected void execute() {
        MenuPopups.show( panel.promptControl, Checks.notNull(
                panel.promptsMenu ) );
    }
}
