package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit's node in the lane layout: its row, lane, links and refs.
 */
public class GraphNode {
	@NotNull private final Object commit;
	private final List<GraphLink> links = new ArrayList<>();
	private final List<NodeRef> refs = new ArrayList<>();
	private int row = -1;
	private int lane = -1;
	private int maxLane = -1;
	private List<GraphCommit> foldRun = List.of();
	private boolean folded;
	private boolean collapsed;

	public GraphNode(@NotNull Object commit) {
		this.commit = commit;
	}

	@NotNull
	public Object getCommit() {
		return commit;
	}

	/** The id of the node's commit; null for a row that is no commit. */
	@Nullable
	public String getCommitId() {
		final CommitInfo info = commit instanceof GraphCommit graphCommit ? graphCommit.getCommitInfo() : null;
		return info != null ? info.getId() : null;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getLane() {
		return lane;
	}

	public void setLane(int lane) {
		this.lane = lane;
	}

	public int getMaxLane() {
		return maxLane;
	}

	public void setMaxLane(int maxLane) {
		this.maxLane = maxLane;
	}

	/** The links drawn at this node's row. */
	public List<GraphLink> getLinks() {
		return links;
	}

	public List<NodeRef> getRefs() {
		return refs;
	}

	/** Sets the run of commits below this node that it can fold and whether it folds them now. */
	void setFolding(@NotNull List<GraphCommit> run, boolean folded) {
		this.foldRun = run;
		this.folded = folded;
	}

	void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public boolean isFoldable() {
		return !foldRun.isEmpty();
	}

	/** Whether only some of the node's ref labels are shown. */
	public boolean isCollapsed() {
		return collapsed;
	}

	/** The commits this node can fold; null when it folds them already. */
	@Nullable
	public List<GraphCommit> getFoldedCommits() {
		return folded ? null : foldRun;
	}

	/** The nodes folded into this node. */
	@NotNull
	public List<GraphNode> getFoldedNodes() {
		final List<GraphNode> nodes = new ArrayList<>();
		if (folded) {
			for (GraphCommit commit : foldRun) {
				nodes.add(commit.getNode());
			}
		}
		return nodes;
	}

	@NotNull
	public static List<Object> toCommits(@NotNull Collection<GraphNode> nodes) {
		final List<Object> commits = new ArrayList<>();
		for (GraphNode node : nodes) {
			commits.add(node.getCommit());
		}
		return commits;
	}
}
