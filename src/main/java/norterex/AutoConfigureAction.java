/*
 * Button action whose execution asks the owning settings panel to rerun auto-detection through
 * onShown.
 */
package norterex;

class AutoConfigureAction extends ButtonAction {
  final CodexSettingsPanel owner;

  AutoConfigureAction(CodexSettingsPanel settingsPanel, String text) {
    this.owner = settingsPanel;
    super(text);
  }

  @Override
  protected void execute() {
    this.owner.onShown();
  }
}
