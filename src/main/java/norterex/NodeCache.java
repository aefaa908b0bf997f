/*
 * Maps each commit's info to its graph commit so that a node can be found by commit. A second put
 * with the same info replaces the first, and find returns null for commits never put.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The nodes of a loaded graph's commits, by commit.
 */
public final class NodeCache {
	private final Map<CommitInfo, GraphCommit> commits = new HashMap<>();

	void put(@NotNull GraphCommit commit) {
		commits.put(commit.getCommitInfo(), commit);
	}

	@Nullable
	public CommitNode find(@NotNull CommitInfo commit) {
		final GraphCommit graphCommit = commits.get(commit);
		return graphCommit != null ? graphCommit.getNode() : null;
	}
}
