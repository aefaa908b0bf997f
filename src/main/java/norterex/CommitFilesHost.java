package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The list that shows the files changed by the selected commits.
 */
public interface CommitFilesHost {
	@NotNull
	Control getControl();

	/** Whether the list shows the files of these sources already. */
	boolean isShown(@Nullable AgentPrompt prompt, @Nullable CommitFileSource source1, @Nullable CommitFileSource source2);

	void setBusy(boolean busy);

	/**
	 * @param source2 the other commit of a two-commit diff, or null for a commit against its parent
	 * @param choices the diff sources to choose from (one, or both providers of two commits), each
	 *                with the files of its diff sources
	 * @param keep    whether the selected file should stay selected
	 */
	void showFiles(@Nullable AgentPrompt prompt, @Nullable CommitFileSource source1, @Nullable CommitFileSource source2,
		@NotNull List<ValuePair<DiffSourceProvider, List<ValuePair<DiffSource, ChangedFile>>>> choices, boolean keep);
}
