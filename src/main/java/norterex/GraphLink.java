package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A link from a commit down to one of its parents, drawn as a path of lanes per row. The graph
 * layouter links rows, the lane layout links nodes.
 */
public final class GraphLink {
	@Nullable private final GraphRow fromRow;
	@Nullable private final GraphRow toRow;
	@Nullable private final GraphNode source;
	@Nullable private final GraphNode target;
	private final boolean primary;
	private final TreeMap<Integer, LinkPoint> points = new TreeMap<>();
	private final Map<Object, Object> joins = new LinkedHashMap<>();
	private final LinkAttributes attributes = new LinkAttributes();
	private Set<GraphLink> peers = new HashSet<>(Set.of(this));
	@Nullable private Integer startRow;
	@Nullable private Integer endRow;
	@Nullable Integer slot;

	/**
	 * @param primary false for a long link, which is hidden between its start and end rows, and
	 *                for a link that joins another link to the same parent
	 */
	public GraphLink(@NotNull GraphRow fromRow, @NotNull GraphRow toRow, boolean primary) {
		this.fromRow = fromRow;
		this.toRow = toRow;
		this.source = null;
		this.target = null;
		this.primary = primary;
	}

	public GraphLink(@NotNull GraphNode source, @NotNull GraphNode target, boolean primary) {
		this.fromRow = null;
		this.toRow = null;
		this.source = source;
		this.target = target;
		this.primary = primary;
	}

	public boolean isPrimary() {
		return primary;
	}

	@NotNull
	public GraphRow getFromRow() {
		return Checks.notNull(fromRow);
	}

	@NotNull
	public GraphRow getToRow() {
		return Checks.notNull(toRow);
	}

	@NotNull
	public GraphNode getTargetNode() {
		return Checks.notNull(target);
	}

	/** The commit the link starts at. */
	@NotNull
	public Object getChildCommit() {
		return fromRow != null ? fromRow.getCommit() : Checks.notNull(source).getCommit();
	}

	/** The commit the link leads to. */
	@NotNull
	public Object getParentCommit() {
		return toRow != null ? toRow.getCommit() : Checks.notNull(target).getCommit();
	}

	/** The row after which a long link is hidden. */
	@Nullable
	public Integer getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	/** The row at which a hidden long link shows again. */
	@Nullable
	public Integer getEndRow() {
		return endRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	/** The rows whose lines run along this link: its target and the rows that joined it. */
	@NotNull
	public List<GraphRow> getTargetRows() {
		final List<GraphRow> rows = new ArrayList<>();
		rows.add(getToRow());
		for (Object row : joins.keySet()) {
			if (row instanceof GraphRow graphRow) {
				rows.add(graphRow);
			}
		}
		return rows;
	}

	/** The line of row {@code from} runs along this link from row {@code to} on. */
	public void extend(@NotNull GraphRow from, @NotNull GraphRow to) {
		joins.putIfAbsent(from, to);
	}

	/** The line of node {@code from} runs along this link from node {@code to} on. */
	public void passThrough(@NotNull GraphNode from, @NotNull GraphNode to) {
		joins.putIfAbsent(from, to);
	}

	/** This link merges into the other one below the given row: both are drawn as one line. */
	public void joinAt(int row, @NotNull GraphLink other) {
		for (GraphLink link : other.peers) {
			peers.add(link);
			link.peers = peers;
		}
	}

	/** The links drawn as one line with this one. */
	@NotNull
	public Set<GraphLink> getPeers() {
		return peers;
	}

	public LinkAttributes getAttributes() {
		return attributes;
	}

	public void addPoint(int row, int lane, @NotNull RowPosition position) {
		points.put(row, new LinkPoint(row, lane, position));
	}

	public void setEndPoint(int row, int lane, @NotNull RowPosition position) {
		points.tailMap(row, false).clear();
		addPoint(row, lane, position);
	}

	/** The path's last point. */
	@NotNull
	public LinkPoint getEndPoint() {
		return Checks.notNull(points.lastEntry()).getValue();
	}

	@Nullable
	LinkPoint pointAt(int row) {
		return points.get(row);
	}

	void removePoint(int row) {
		points.remove(row);
	}

	/** The lane at the given row, or the lane of the last point above it; -1 if none. */
	public static int getLaneAt(@NotNull GraphLink link, int row) {
		final Map.Entry<Integer, LinkPoint> entry = link.points.floorEntry(row);
		return entry != null ? entry.getValue().getLane() : -1;
	}

	/** The slot the link holds in the current link table, or the fallback. */
	public static int getSlotOr(@NotNull GraphLink link, int fallback) {
		return link.slot != null ? link.slot : fallback;
	}

	/** The rightmost column the link uses at the row; -1 if it does not pass the row. */
	public int endColumnFor(@NotNull GraphRow row) {
		final LinkPoint point = points.get(row.getIndex());
		return point != null ? point.getLane() : -1;
	}

	public int getMaxLane(@NotNull GraphNode node) {
		final LinkPoint point = points.get(node.getRow());
		return point != null ? point.getLane() : -1;
	}
}
