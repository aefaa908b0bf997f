package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks the commits of the agents graph: the selected agent's commits, the first {@code headCommits}
 * commits of HEAD's first-parent line, the commits the agent forked from and those the filter
 * keeps. The other commits of HEAD's line are folded into the kept commit above them.
 */
public final class HeadCommitCompressor {

	@Nullable
	private final CommitId selected;
	private final int headCommits;
	@NotNull
	private final CommitFilters filter;

	public HeadCommitCompressor(@Nullable CommitId selected, int headCommits, @NotNull CommitFilters filter) {
		this.selected = selected;
		this.headCommits = headCommits;
		this.filter = filter;
	}

	/**
	 * @return the commits to show, in their order
	 */
	@NotNull
	List<GraphCommit> compress(@NotNull List<GraphCommit> commits, @Nullable GraphCommit head) {
		final Set<GraphCommit> kept = AgentCommitMarker.commitsOf(selected, commits, head);
		final Set<GraphCommit> forks = new HashSet<>();
		for (GraphCommit commit : kept) {
			forks.addAll(commit.getParents());
		}
		final Set<GraphCommit> loaded = new HashSet<>(commits);
		commits.forEach(commit -> commit.getNode().setFolding(List.of(), false));
		GraphCommit above = null;
		List<GraphCommit> run = new ArrayList<>();
		int index = 0;
		for (GraphCommit commit = head; commit != null && loaded.contains(commit); commit = commit.getParents().isEmpty() ? null : commit.getParents().getFirst()) {
			if (index++ < headCommits || forks.contains(commit) || filter.keeps(commit)) {
				if (above != null) {
					above.getNode().setFolding(run, !run.isEmpty());
				}
				kept.add(commit);
				above = commit;
				run = new ArrayList<>();
			}
			else {
				run.add(commit);
			}
		}
		if (above != null) {
			above.getNode().setFolding(run, !run.isEmpty());
		}
		return commits.stream().filter(kept::contains).limit(filter.limit().maxCount()).toList();
	}
}
