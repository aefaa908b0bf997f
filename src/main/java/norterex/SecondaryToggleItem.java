/*
 * Toggle action for the panel's secondary option: its selected state is read from the panel's
 * state options on every query, and executing it calls toggleSecondary.
 */
package norterex;

class SecondaryToggleItem extends ButtonAction {
  final SessionList panel;

  SecondaryToggleItem(final SessionList panel, final String text) {
    super(text);
    this.panel = panel;
    setToggle(true);
  }

  @Override
  public boolean isSelected() {
    return this.panel.state.getOptions().isSecondaryEnabled();
  }

  @Override
  protected void execute() {
    this.panel.toggleSecondary();
  }
}
