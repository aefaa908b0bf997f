package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Commits and the names of the refs that point to them.
 */
public final class CommitSet {
	@NotNull private final Set<GraphCommit> commits;
	private final Set<String> refNames = new HashSet<>();

	public CommitSet(@NotNull List<GraphCommit> commits) {
		this.commits = Set.copyOf(commits);
		for (GraphCommit commit : commits) {
			for (NodeRef ref : commit.getNode().getRefs()) {
				refNames.add(ref.getRef().getName());
			}
		}
	}

	public boolean containsCommit(@NotNull GraphCommit commit) {
		return commits.contains(commit);
	}

	/** Whether the ref with that id points to one of the commits. */
	public static boolean contains(@NotNull RefId id, @NotNull CommitSet set) {
		return set.refNames.contains(id.refName());
	}
}
