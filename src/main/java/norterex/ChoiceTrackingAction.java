/*
 * Records a confirm dialog's outcome in one-element arrays shared with the caller: confirming sets
 * accepted[0], and handling any option clears dialogOpen[0] after the inherited handling.
 */
package norterex;

class ChoiceTrackingAction extends ConfirmableAction {
	final boolean[] accepted;
	final boolean[] dialogOpen;

	ChoiceTrackingAction(AgentExitGuard guard, boolean[] accepted, boolean[] dialogOpen) {
		this.accepted = accepted;
		this.dialogOpen = dialogOpen;
		super();
	}

	@Override
	protected void onConfirm() {
		accepted[0] = true;
	}

	@Override
	public void handleOption(int option) {
		super.handleOption(option);
		dialogOpen[0] = false;
	}
}
