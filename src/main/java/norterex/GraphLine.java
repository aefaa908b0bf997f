package norterex;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line of the graph: for the layouter, the table line of a commit's row; for the stylers, the
 * drawn edge from a commit's node to one of its parents' nodes.
 */
public final class GraphLine {
	@Nullable private final GraphRow row;
	@Nullable private final CommitNode startNode;
	@Nullable private final CommitNode endNode;
	@Nullable private final GraphLine sourceLine;
	private final AtomicReference<LineColoring> coloringRef = new AtomicReference<>();

	public GraphLine(@NotNull GraphRow row) {
		this.row = row;
		this.startNode = null;
		this.endNode = null;
		this.sourceLine = null;
	}

	/**
	 * @param sourceLine the line this one stands for, e.g. when it skips commits that are not shown
	 */
	public GraphLine(@NotNull CommitNode startNode, @NotNull CommitNode endNode, @Nullable GraphLine sourceLine) {
		this.row = null;
		this.startNode = startNode;
		this.endNode = endNode;
		this.sourceLine = sourceLine;
		startNode.getLines().add(this);
		endNode.getLines().add(this);
	}

	@NotNull
	public GraphRow getRow() {
		return Checks.notNull(row);
	}

	@NotNull
	public CommitNode getStartNode() {
		return Checks.notNull(startNode);
	}

	@NotNull
	public CommitNode getEndNode() {
		return Checks.notNull(endNode);
	}

	/** The commit the line starts at (the child). */
	@NotNull
	public Object getOwnerCommit() {
		return getStartNode().getCommit();
	}

	/** The commit the line leads to (the parent). */
	@NotNull
	public Object getTargetCommit() {
		return getEndNode().getCommit();
	}

	@Nullable
	public GraphLine getSourceLine() {
		return sourceLine;
	}

	public AtomicReference<LineColoring> getColoringRef() {
		return coloringRef;
	}
}
