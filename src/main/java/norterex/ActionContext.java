package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * What a selection action works on: the view's selection and its shell.
 */
public record ActionContext(@NotNull HistorySelection selection, @NotNull Shell shell) {
	@NotNull
	public HistorySelection getSelection() {
		return selection;
	}

	@NotNull
	public Shell getShell() {
		return shell;
	}
}
