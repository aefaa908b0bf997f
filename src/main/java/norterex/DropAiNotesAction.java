package norterex;

class DropAiNotesAction extends ButtonAction {
	final AiNotesContext menu;

	DropAiNotesAction(AiNotesContext context, String actionId) {
		menu = context;
		super(actionId);
	}

	@Override
	protected void execute() {
		String title = "Drop AI Notes";
		String hint = "Do you want to drop all AI-related Git notes?";
		String message = "This will remove all AI-related Git notes from the repository.";
		String confirmLabel = "Drop";
		new ConfirmDialog("sgAiAnnotatorDropAllNotes", title, hint, message, confirmLabel, false, menu.ui.getWindow())
			.show(new DropAiNotesConfirm(this));
	}
}
