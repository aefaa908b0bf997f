/*
 * Offers each given commit as its own diff source with no comparison commit, described to callers
 * as "both commits separately".
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

class SeparateCommitsProvider implements DiffDescribable, DiffSourceProvider {
	@NotNull
	private final List<Commit> commits;

	public SeparateCommitsProvider(@NotNull List<Commit> commits) {
		this.commits = commits;
	}

	@Override
	@NotNull
	public List<? extends DiffSource> getDiffSources() {
		// Each call builds a fresh unmodifiable list of new sources without sub-diffs; an empty
		// commit list yields an empty list.
		return commits.stream().map(commit -> new SingleCommitSource(commit, null)).collect(Collectors.toUnmodifiableList());
	}

	@Override
	public String describe() {
		return "both commits separately";
	}
}
