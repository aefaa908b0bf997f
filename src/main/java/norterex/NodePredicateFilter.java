/*
 * Builds a new list, in input order, of the commits whose node test agrees with the mode. KEEP
 * keeps the nodes the predicate accepts, and any other mode keeps the ones it rejects.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Filters commits by a predicate on their nodes.
 */
public final class NodePredicateFilter implements CommitListFilter {
	@NotNull private final Predicate<GraphNode> predicate;
	@NotNull private final FilterMode mode;

	public NodePredicateFilter(@NotNull Predicate<GraphNode> predicate, @NotNull FilterMode mode) {
		this.predicate = predicate;
		this.mode = mode;
	}

	@NotNull
	@Override
	public List<GraphCommit> filterList(@NotNull List<GraphCommit> commits, @NotNull FilterContext filter) {
		final List<GraphCommit> kept = new ArrayList<>();
		for (GraphCommit commit : commits) {
			// For example, under KEEP a node the predicate accepts compares true == true and is
			// kept; under another mode it compares true == false and is dropped.
			if (predicate.test(commit.getNode()) == (mode == FilterMode.KEEP)) {
				kept.add(commit);
			}
		}
		return kept;
	}
}
