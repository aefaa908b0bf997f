/*
 * Button action that asks for confirmation before removing all AI-related Git notes; the dialog is
 * parented to the context window and its confirm handler, DropAiNotesConfirm, starts the actual
 * removal.
 */
package norterex;

class DropAiNotesAction extends ButtonAction {
	final AiNotesContext context;

	DropAiNotesAction(AiNotesContext context, String label) {
		this.context = context;
		super(label);
	}

	@Override
	protected void execute() {
		String title = "Drop AI Notes";
		String hint = "Do you want to drop all AI-related Git notes?";
		String message = "This will remove all AI-related Git notes from the repository.";
		String confirmLabel = "Drop";
		new ConfirmDialog("sgAiAnnotatorDropAllNotes", title, hint, message, confirmLabel, false, context.ui.getWindow())
			.show(new DropAiNotesConfirm(this));
	}
}
