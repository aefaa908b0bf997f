/*
 * Diff source for a single commit with optional sub-diffs and never a second commit; it is its own
 * provider's only entry.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleCommitSource implements DiffSource{
	@NotNull
	private final Commit commit;
	@Nullable
	private final List subDiffs;

	public SingleCommitSource(@NotNull Commit commit, @Nullable List subDiffs) {
		this.commit = commit;
		// Sub-diffs are stored as given, null included, and returned unchanged by getSubDiffs.
		this.subDiffs = subDiffs;
	}

	@Override
	@NotNull
	public List<? extends DiffSource> getDiffSources() {
		return List.of(this);
	}

	@Override
	@NotNull
	public Commit getCommit() {
		return commit;
	}

	@Nullable
	@Override
	public List getSubDiffs() {
		return subDiffs;
	}

	@Nullable
	@Override
	public Commit getOtherCommit() {
		// Always null, so consumers never compare this source against another commit.
		return null;
	}
}
