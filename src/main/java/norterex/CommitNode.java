package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The node of a commit in the commit graph, with its parents' nodes and its lines.
 */
public final class CommitNode extends GraphNode {
	private final List<CommitNode> parentNodes = new ArrayList<>();
	private final Set<GraphLine> lines = new LinkedHashSet<>();

	public CommitNode(@NotNull GraphCommit commit) {
		super(commit);
	}

	/** What Git tells about the commit; null for a row that is no commit. */
	@Nullable
	public CommitInfo getValue() {
		return ((GraphCommit) getCommit()).getCommitInfo();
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
