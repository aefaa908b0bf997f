package norterex;

/**
 * Checked state follows the secondary option; applying it toggles that option through the panel.
 */
class SecondaryToggleItem extends ButtonAction {
  final AgentPanel3 panel;

  SecondaryToggleItem(final AgentPanel3 panel, final String text) {
    super(text);
    this.panel = panel;
  }

  @Override
  protected boolean isChecked() {
    return this.panel.state.getOptions().isSecondaryEnabled();
  }

  @Override
  protected void apply() {
    this.panel.toggleSecondary();
  }
}
