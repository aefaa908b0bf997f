/*
 * Wraps a CommitDiffBuilder as one diff source comparing two commits, offered to callers as the
 * choice described as "diff between both commits"; both commits are read back from the builder.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitDiffSource implements DiffDescribable, DiffSource {
	@NotNull
	final CommitDiffBuilder builder;

	/**
	 * A DiffException from building the diff propagates, so no source exists for a failed
	 * comparison.
	 */
	public static CommitDiffSource create(@NotNull Commit commit, @NotNull Commit otherCommit, @NotNull DiffOptions diffOptions) throws DiffException {
		CommitDiffBuilder builder = CommitDiffBuilder.create(commit, otherCommit, diffOptions);
		return new CommitDiffSource(builder);
	}

	CommitDiffSource(@NotNull CommitDiffBuilder builder) {
		this.builder = builder;
	}

	@Override
	@NotNull
	public List<? extends DiffSource> getDiffSources() {
		// Serves as its own provider, so callers iterating the provider's sources see exactly this
		// one.
		return List.of(this);
	}

	@NotNull
	@Override
	public Commit getCommit() {
		return builder.getCommit();
	}

	@Nullable
	@Override
	public List getSubDiffs() {
		// No sub-diffs are kept; the second commit carries the comparison instead.
		return null;
	}

	@Nullable
	@Override
	public Commit getOtherCommit() {
		return builder.getOtherCommit();
	}

	@Override
	public String describe() {
		return "diff between both commits";
	}
}
