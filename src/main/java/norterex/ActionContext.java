package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * What a selection action works on: the view's selection, its shell, the selected refs and the chosen files.
 */
public record ActionContext(@NotNull HistorySelection selection, @NotNull Shell shell, @NotNull AgentSelection refSelection,
                            @NotNull CommitFileSelection fileSelection) {
	@NotNull
	public HistorySelection getSelection() {
		return selection;
	}

	@NotNull
	public Shell getShell() {
		return shell;
	}

	@NotNull
	public AgentSelection getRefSelection() {
		return refSelection;
	}

	@NotNull
	public CommitFileSelection getFileSelection() {
		return fileSelection;
	}
}
