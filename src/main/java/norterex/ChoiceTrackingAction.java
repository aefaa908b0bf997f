package norterex;

class ChoiceTrackingAction extends ConfirmableAction {
	final boolean[] ranFlag;
	final boolean[] pendingFlag;

	ChoiceTrackingAction(AgentExitGuard guard, boolean[] ranFlag, boolean[] pendingFlag) {
		this.ranFlag = ranFlag;
		this.pendingFlag = pendingFlag;
		super();
	}

	@Override
	protected void onConfirm() {
		ranFlag[0] = true;
	}

	@Override
	public void handleOption(int option) {
		super.handleOption(option);
		pendingFlag[0] = false;
	}
}
