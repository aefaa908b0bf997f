/*
 * Toggle action for the panel's primary option: its selected state is read from the panel's state
 * options on every query, and executing it calls togglePrimary.
 */
package norterex;

class PrimaryToggleItem extends ButtonAction {
  final SessionList panel;

  PrimaryToggleItem(final SessionList panel, final String text) {
    super(text);
    this.panel = panel;
    setToggle(true);
  }

  @Override
  public boolean isSelected() {
    return this.panel.state.getOptions().isPrimaryEnabled();
  }

  @Override
  protected void execute() {
    this.panel.togglePrimary();
  }
}
