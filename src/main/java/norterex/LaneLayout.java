/*
 * Assigns each graph node a row and a lane by walking the entries in order and deriving each row's
 * lane state from the node above. For each row, links ending at the previous node are dropped, and
 * several links converging on the current node are merged into one. Parents of the previous node
 * then get new or joined links, and the node is placed beside the surviving lanes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LaneLayout {
	private final GraphModel model;
	private final IndexResolver resolver;
	private final LinkComparator comparator;
	public LaneLayout(@NotNull final GraphModel model, @NotNull final IndexResolver resolver) {
		this.model = model;
		this.comparator = new LinkComparator(model);
		this.resolver = resolver;
	}
	/**
	 * Rows must go in order: each step reads the previous node's links, which the prior iteration
	 * rewrote.
	 */
	public void layoutLanes(@NotNull final List<GraphEntry> entries) {
		for (int i = 0; i < entries.size(); ++i) {
			final GraphNode node = entries.get(i).getNode();
			node.setRow(i);
			final int lane = this.resolver.indexOf(node.getCommit());
			if (i == 0) {
				node.setLane(lane);
				updateExtent(node);
			}
			else {
				final GraphNode previousNode = entries.get(i - 1).getNode();
				final Object previousCommit = previousNode.getCommit();
				final List<Object> parents = new ArrayList<>(this.model.getParents(previousCommit));
				final LaneState laneState = LaneState.create(previousNode, false);
				this.removeLinks(previousNode, laneState);
				final LinkMultiMap index = buildIndex(previousNode, parents, laneState.getLanes());
				final ValuePair<List<GraphLink>, GraphLink> moves = this.collectMoves(node, lane, index, laneState);
				final List<Object> linkedParents = this.assignNewLinks(previousNode, node, index, laneState);
				// The preferred lane is prepared before compact and placeNode read the lanes: a
				// link ending at the node moves onto it, or a gap opens there.
				reserveSlot(node, lane, laneState);
				freeSlot(node, lane, laneState);
				laneState.compact();
				placeNode(node, lane, laneState);
				// Links are rebuilt from the non-null lanes first, because attachLinks and
				// moveLinks then append joined links to this node.
				node.getLinks().clear();
				for (final GraphLink link : laneState.getLanes()) {
					if (link != null) {
						node.getLinks().add(link);
					}
				}
				this.attachLinks(linkedParents, previousNode, node, index, laneState);
				this.moveLinks(moves, previousNode, node, laneState);
				updateExtent(node);
			}
		}
	}
	private void removeLinks(final GraphNode node, final LaneState laneState) {
		final Iterator<GraphLink> iterator = laneState.getLinksTo(node).iterator();
		while (iterator.hasNext()) {
			laneState.remove(iterator.next(), false);
		}
	}
	/**
	 * With two or more lane links ending at the node, one is kept and the rest are moved into it.
	 * The kept one lies on the preferred lane at its end row, or else it is the first after
	 * sorting. Moved links leave both the lane state and the index.
	 */
	private ValuePair<List<GraphLink>, GraphLink> collectMoves(final GraphNode node, final int lane, final LinkMultiMap index, final LaneState laneState) {
		final Object commit = node.getCommit();
		final ArrayList<GraphLink> links = new ArrayList<>();
		final Iterator<GraphLink> iterator = laneState.getLanes().iterator();
		while (iterator.hasNext()) {
			final GraphLink link = iterator.next();
			if (link != null && link.getTargetNode() == node) {
				links.add(link);
			}
		}
		if (links.size() <= 1) {
			return new ValuePair<>(Collections.emptyList(), null);
		}
		CollectionUtils.sort(links, this.comparator);
		GraphLink kept = null;
		final ArrayList<GraphLink> moved = new ArrayList<>();
		for (final GraphLink link : links) {
			if (GraphLink.getLaneAt(link, link.getEndPoint().getRow()) == lane) {
				Checks.assertTrue(kept == null);
				kept = link;
			}
			else {
				moved.add(link);
			}
		}
		Checks.assertTrue(moved.size() >= 1);
		if (kept == null) {
			kept = moved.removeFirst();
		}
		for (final GraphLink link : moved) {
			laneState.remove(link, false);
			index.remove(commit, link);
		}
		return new ValuePair<>(moved, kept);
	}
	/**
	 * A parent counts as already linked when another child's link reaches it and it is either a
	 * later parent or the next row's commit. Those parents are returned for attachLinks, and every
	 * other parent gets a new link in a lane.
	 */
	private List<Object> assignNewLinks(final GraphNode source, final GraphNode target, final LinkMultiMap sourceLinks, final LaneState lanes) {
		final Object sourceCommit = source.getCommit();
		final Object targetCommit = target.getCommit();
		final List<Object> parents = new ArrayList<>(this.model.getParents(sourceCommit));
		final List<Object> linked = new ArrayList<>();
		final List<Object> unlinked = new ArrayList<>();
		for (int i = 0; i < parents.size(); ++i) {
			final Object parent = parents.get(i);
			if (sourceLinks.get(parent).size() > 0 && (i > 0 || parent == targetCommit)) {
				linked.add(parent);
			}
			else {
				unlinked.add(parent);
			}
		}
		final List<GraphLink> previousLanes = lanes.getPreviousLanes();
		for (int j = 0; j < unlinked.size(); ++j) {
			final Object parent = unlinked.get(j);
			final GraphNode parentNode = this.model.getNode(parent);
			final Object parentCommit = parentNode.getCommit();
			final GraphLink link = new GraphLink(source, parentNode, true);
			link.getAttributes().setIndex(this.resolver.indexOfBetween(sourceCommit, parent));
			final int sourceIndex = this.resolver.indexOf(sourceCommit);
			final int parentIndex = this.resolver.indexOf(parentCommit);
			// after the first parent, the parent's own lane is used if it is free
			lanes.add(link, j != 0 && (previousLanes.size() <= parentIndex || previousLanes.get(parentIndex) == null) ? parentIndex : sourceIndex);
			source.getLinks().add(link);
		}
		return linked;
	}
	/**
	 * Each joined link starts at the first existing link in comparator order and ends at the
	 * target row in that link's lane; it goes into both nodes' link lists but not into the lane
	 * state.
	 */
	private void attachLinks(final List<Object> linkedParents, final GraphNode source, final GraphNode target, final LinkMultiMap sourceLinks, @NotNull final LaneState lanes) {
		final Object sourceCommit = source.getCommit();
		for (final Object parent : linkedParents) {
			final List<GraphLink> links = CollectionUtils.sort(sourceLinks.get(parent), this.comparator);
			Checks.assertTrue(links.size() >= 1);
			final GraphLink existing = links.iterator().next();
			final int lane = Checks.notNull(lanes.getLane(existing));
			final GraphNode parentNode = this.model.getNode(parent);
			final GraphLink link = new GraphLink(source, parentNode, true);
			link.joinAt(source.getRow(), existing);
			link.getAttributes().setIndex(this.resolver.indexOfBetween(sourceCommit, parent));
			link.setEndPoint(target.getRow(), lane, RowPosition.END);
			if (target.getCommit() != parent) {
				existing.passThrough(source, target);
			}
			source.getLinks().add(link);
			target.getLinks().add(link);
		}
	}
	/**
	 * Moved links bend from their own lane at the source row onto the kept link's lane at the
	 * target row. With no moved links the null kept link is never read.
	 */
	private void moveLinks(final ValuePair<List<GraphLink>, GraphLink> moves, final GraphNode source, final GraphNode target, @NotNull final LaneState lanes) {
		final GraphLink kept = moves.second;
		for (final GraphLink link : moves.first) {
			final int lane = Checks.notNull(lanes.getLane(kept));
			link.joinAt(source.getRow(), kept);
			link.addPoint(source.getRow(), GraphLink.getLaneAt(link, link.getEndPoint().getRow()), RowPosition.START);
			link.setEndPoint(target.getRow(), lane, RowPosition.END);
			target.getLinks().add(link);
		}
	}
	/**
	 * Scanning lanes by increasing index, each occupied lane equal to the current choice pushes
	 * the node one lane right, and a link ending at the node stops the scan. Example: preferred
	 * lane 1 with lanes [A, B, null] gives lane 2.
	 */
	private static void placeNode(final GraphNode node, final int preferredLane, final LaneState laneState) {
		final List<GraphLink> lanes = laneState.getLanes();
		int lane = preferredLane;
		for (int i = 0; i < lanes.size(); ++i) {
			final GraphLink link = lanes.get(i);
			if (link != null) {
				if (link.getTargetNode() == node) {
					Checks.assertTrue(lane == GraphLink.getLaneAt(link, link.getEndPoint().getRow()));
					break;
				}
				// an occupied lane pushes the node one lane further
				if (i == lane) {
					lane++;
				}
			}
		}
		node.setLane(lane);
	}
	/**
	 * The extent is the largest lane used by the node or by any of its links at this node.
	 */
	private static void updateExtent(final GraphNode node) {
		int maxLane = node.getLane();
		final Iterator<GraphLink> iterator = node.getLinks().iterator();
		while (iterator.hasNext()) {
			maxLane = Math.max(maxLane, iterator.next().getMaxLane(node));
		}
		node.setMaxLane(maxLane);
	}
	/**
	 * Only the first link found ending at the node is moved, and only if it sits on another lane.
	 */
	private static void reserveSlot(final GraphNode node, final int lane, final LaneState laneState) {
		final List<GraphLink> lanes = laneState.getLanes();
		for (int i = 0; i < lanes.size(); ++i) {
			final GraphLink link = lanes.get(i);
			if (link != null && link.getTargetNode() == node) {
				if (i == lane) {
					break;
				}
				laneState.move(link, lane, false);
				break;
			}
		}
	}
	/**
	 * A gap is inserted only when the preferred lane is inside the list and holds a link, and no
	 * lane link ends at the node. Example: lanes [A, B], preferred lane 1, neither ending at the
	 * node, inserts a gap at 1.
	 */
	private static void freeSlot(final GraphNode node, final int lane, final LaneState laneState) {
		final List<GraphLink> lanes = laneState.getLanes();
		if (lane >= lanes.size()) {
			return;
		}
		for (int i = 0; i < lanes.size(); ++i) {
			final GraphLink link = lanes.get(i);
			if (link == null) {
				if (i == lane) {
					return;
				}
			}
			else if (link.getTargetNode() == node) {
				return;
			}
		}
		laneState.insertGap(lane);
	}
	/**
	 * Links whose child is the source are left out, so each parent maps only to other children's
	 * lane links ending at it; commits are compared by identity.
	 */
	private static LinkMultiMap buildIndex(final GraphNode source, final List<Object> parents, final List<GraphLink> lanes) {
		final LinkMultiMap index = LinkMultiMap.create();
		for (final Object parent : parents) {
			for (final GraphLink link : lanes) {
				if (link != null) {
					final Object sourceCommit = link.getChildCommit();
					final Object targetCommit = link.getParentCommit();
					if (sourceCommit == source.getCommit()) {
						continue;
					}
					if (targetCommit != parent) {
						continue;
					}
					index.put(targetCommit, link);
				}
			}
		}
		return index;
	}
}
