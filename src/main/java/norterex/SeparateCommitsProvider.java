package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

class SeparateCommitsProvider implements DiffDescribable, DiffSourceProvider {
	@NotNull
	private final List commits;

	public SeparateCommitsProvider(@NotNull List commits) {
		this.commits = commits;
	}

	@Override
	@NotNull
	public List getDiffSources() {
		var result = (List) commits.stream().map(commit -> new SingleCommitSource((Commit) commit, null)).collect(Collectors.toUnmodifiableList());
		return result;
	}

	@Override
	public String describe() {
		return "both commits separately";
	}
}
