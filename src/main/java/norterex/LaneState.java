package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lanes of the node being laid out: lane i holds a link or null when free. It starts as the
 * previous node's links at their lanes; every change is recorded as the link's point at the row.
 */
public final class LaneState {
	private final List<GraphLink> lanes = new ArrayList<>();
	private final List<GraphLink> previousLanes;
	private final int row;

	private LaneState(@NotNull GraphNode previous, boolean compact) {
		row = previous.getRow() + 1;
		for (GraphLink link : previous.getLinks()) {
			final LinkPoint point = link.pointAt(previous.getRow());
			if (point != null && point.getPosition() != RowPosition.END && !lanes.contains(link)) {
				place(link, point.getLane());
			}
		}
		previousLanes = new ArrayList<>(lanes);
		update(compact);
	}

	/**
	 * The lanes below the node, holding the links that pass its row; links that end there in a
	 * join are left out.
	 *
	 * @param compact whether free lanes at the end are dropped at once
	 */
	@NotNull
	public static LaneState create(@NotNull GraphNode previous, boolean compact) {
		return new LaneState(previous, compact);
	}

	public List<GraphLink> getLanes() {
		return lanes;
	}

	/** The lanes as they were at the previous node. */
	public List<GraphLink> getPreviousLanes() {
		return previousLanes;
	}

	/** A copy of the links that end at the node. */
	@NotNull
	public Collection<GraphLink> getLinksTo(@NotNull GraphNode node) {
		final List<GraphLink> links = new ArrayList<>();
		for (GraphLink link : lanes) {
			if (link != null && link.getTargetNode() == node) {
				links.add(link);
			}
		}
		return links;
	}

	@Nullable
	public Integer getLane(@NotNull GraphLink link) {
		final int lane = lanes.indexOf(link);
		return lane >= 0 ? lane : null;
	}

	/** Takes the link out: it does not pass this row. */
	public void remove(@NotNull GraphLink link, boolean compact) {
		final Integer lane = getLane(link);
		if (lane != null) {
			lanes.set(lane, null);
		}
		link.removePoint(row);
		update(compact);
	}

	/** Adds the link at the lane, or if it is taken at the next free lane after it. */
	public void add(@NotNull GraphLink link, int lane) {
		int free = lane;
		while (free < lanes.size() && lanes.get(free) != null) {
			free++;
		}
		place(link, free);
		update(false);
	}

	/** Moves the link to the lane; a link there takes the moved link's lane. */
	public void move(@NotNull GraphLink link, int lane, boolean compact) {
		final Integer from = getLane(link);
		if (from != null) {
			lanes.set(from, null);
		}
		final GraphLink other = lane < lanes.size() ? lanes.get(lane) : null;
		if (other != null) {
			lanes.set(lane, null);
		}
		place(link, lane);
		if (other != null) {
			add(other, from != null ? from : lane + 1);
		}
		update(compact);
	}

	/** Inserts a free lane, shifting the links from it on to the right. */
	public void insertGap(int lane) {
		lanes.add(Math.min(lane, lanes.size()), null);
		update(false);
	}

	/** Drops the free lanes at the end. */
	public void compact() {
		update(true);
	}

	private void place(@NotNull GraphLink link, int lane) {
		while (lanes.size() < lane) {
			lanes.add(null);
		}
		if (lane < lanes.size() && lanes.get(lane) == null) {
			lanes.set(lane, link);
		}
		else {
			lanes.add(lane, link);
		}
	}

	private void update(boolean compact) {
		while (compact && !lanes.isEmpty() && lanes.getLast() == null) {
			lanes.removeLast();
		}
		for (int i = 0; i < lanes.size(); i++) {
			final GraphLink link = lanes.get(i);
			if (link != null) {
				link.addPoint(row, i, RowPosition.TOP);
			}
		}
	}
}
