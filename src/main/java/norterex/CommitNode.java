package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The node of a commit in the commit graph, with its parents' nodes and its lines.
 */
public final class CommitNode extends GraphNode {
	private final List<CommitNode> parentNodes = new ArrayList<>();
	private final Set<GraphLine> lines = new LinkedHashSet<>();

	public CommitNode(@NotNull GraphCommit commit) {
		super(commit);
	}

	/** The parents' nodes, first parent first. */
	public List<CommitNode> getParentNodes() {
		return parentNodes;
	}

	/** The lines that start or end at this node. */
	public Set<GraphLine> getLines() {
		return lines;
	}
}
