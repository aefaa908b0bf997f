package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A commit's row in the layout: its index, column and the links that pass it.
 */
public final class GraphRow {
	@NotNull private final Object commit;
	private final boolean hidden;
	private final RowLane lane = new RowLane();
	private final List<GraphLink> activeLinks = new ArrayList<>();
	private final List<GraphLink> inactiveLinks = new ArrayList<>();
	private int index = -1;
	private int column = -1;
	private int maxLane = -1;

	public GraphRow(@NotNull Object commit, boolean hidden) {
		this.commit = commit;
		this.hidden = hidden;
	}

	@NotNull
	public Object getCommit() {
		return commit;
	}

	/** A hidden row belongs to a commit that is not laid out, e.g. a parent outside the list. */
	public boolean isHidden() {
		return hidden;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public RowLane getLane() {
		return lane;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getMaxLane() {
		return maxLane;
	}

	public void setMaxLane(int maxLane) {
		this.maxLane = maxLane;
	}

	/** The links drawn at this row. */
	public List<GraphLink> getActiveLinks() {
		return activeLinks;
	}

	/** The long links hidden at this row; only kept while the next row is laid out. */
	public List<GraphLink> getInactiveLinks() {
		return inactiveLinks;
	}

	public void clearCache() {
		inactiveLinks.clear();
	}
}
