package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The edges an edge layer draws, for a selection of rows, and the nodes it leaves out.
 */
public final class EdgeLayoutModel {
	@NotNull private final List<CommitInfo> rows;
	@NotNull private final Set<ParentEdge> edges;
	@NotNull private final Set<CommitNode> excludedNodes;

	EdgeLayoutModel(@NotNull List<CommitInfo> rows, @NotNull Set<ParentEdge> edges, @NotNull Set<CommitNode> excludedNodes) {
		this.rows = rows;
		this.edges = edges;
		this.excludedNodes = excludedNodes;
	}

	/** The selected rows the edges were computed for. */
	@NotNull
	public List<CommitInfo> getRows() {
		return rows;
	}

	public boolean contains(@NotNull ParentEdge edge) {
		return edges.contains(edge);
	}

	public boolean isExcluded(@NotNull CommitNode node) {
		return excludedNodes.contains(node);
	}
}
