/*
 * Collects the set of commits reachable from a selection, going through parent links and
 * optionally child links. One pass over the graph finds the selected commits and builds a child
 * map that inverts the parent links. Breadth-first walks then fill the shared set.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The commits connected to a selection: the selected commits and their ancestors, and if asked
 * their descendants too.
 */
public final class ConnectedCommits {
	private final Set<GraphCommit> commits = new HashSet<>();

	private ConnectedCommits() {
	}

	@NotNull
	public static ConnectedCommits collect(@NotNull Set<CommitInfo> selectedCommitInfos, @NotNull CommitGraph graph, boolean withDescendants) {
		final ConnectedCommits connected = new ConnectedCommits();
		final Map<GraphCommit, List<GraphCommit>> children = new HashMap<>();
		final Deque<GraphCommit> selected = new ArrayDeque<>();
		for (GraphCommit commit : graph.getCommits()) {
			if (selectedCommitInfos.contains(commit.getCommitInfo())) {
				selected.add(commit);
			}
			for (GraphCommit parent : commit.getParents()) {
				// A commit without children has no entry in the map and is looked up with an empty
				// default.
				children.computeIfAbsent(parent, p -> new ArrayList<>()).add(commit);
			}
		}
		// Walks a copy of the deque, because walk consumes its deque and the descendant walk needs
		// the selection again.
		walk(new ArrayDeque<>(selected), connected.commits, commit -> commit.getParents());
		if (withDescendants) {
			walk(selected, connected.commits, commit -> children.getOrDefault(commit, List.of()));
		}
		return connected;
	}

	public boolean contains(@NotNull GraphCommit commit) {
		return commits.contains(commit);
	}

	/**
	 * Each walk has its own seen set, so the descendant walk still expands selected commits that
	 * the ancestor walk has already reached. The set also stops commits shared through merges from
	 * being expanded twice.
	 */
	private static void walk(Deque<GraphCommit> work, Set<GraphCommit> reached, Function<GraphCommit, List<GraphCommit>> next) {
		final Set<GraphCommit> seen = new HashSet<>();
		while (!work.isEmpty()) {
			final GraphCommit commit = work.removeFirst();
			if (seen.add(commit)) {
				reached.add(commit);
				work.addAll(next.apply(commit));
			}
		}
	}
}
