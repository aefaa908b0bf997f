package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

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

	public GraphNode(@NotNull Object commit) {
		this.commit = commit;
	}

	@NotNull
	public Object getCommit() {
		return commit;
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
}
