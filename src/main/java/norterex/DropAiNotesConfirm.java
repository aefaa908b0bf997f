/*
 * Once the drop dialog is confirmed, runs the removal of AI notes on the repository root as a task
 * through the context's task runner.
 */
package norterex;

class DropAiNotesConfirm extends ConfirmableAction {
	final DropAiNotesAction action;

	DropAiNotesConfirm(DropAiNotesAction action) {
		this.action = action;
		super();
	}

	@Override
	protected void onConfirm() {
		DropAiNotesTask body = new DropAiNotesTask(this, action.context.repository.root());
		TaskDescription description = new TaskDescription("Drop AI Notes");
		action.context.taskRunner.run(body, description);
	}
}
