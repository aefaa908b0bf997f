package norterex;

class DropAiNotesConfirm extends ConfirmableAction {
	final DropAiNotesAction action;

	DropAiNotesConfirm(DropAiNotesAction action) {
		this.action = action;
		super();
	}

	@Override
	protected void onConfirm() {
		DropAiNotesTask body = new DropAiNotesTask(this, action.menu.repository.root());
		TaskDescription description = new TaskDescription("Drop AI Notes");
		action.menu.taskRunner.run(body, description);
	}
}
