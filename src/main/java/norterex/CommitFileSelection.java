package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files chosen in the History view and the commit they were chosen in.
 */
public record CommitFileSelection(@NotNull List<Entry> entries, @Nullable CommitId commitSelection) {

	/** A chosen file, by its path in the repository. */
	public record Entry(@NotNull String target) {
		@NotNull
		public String getTarget() {
			return target;
		}
	}

	@NotNull
	public List<Entry> getEntries() {
		return entries;
	}

	@Nullable
	public CommitId getCommitSelection() {
		return commitSelection;
	}
}
