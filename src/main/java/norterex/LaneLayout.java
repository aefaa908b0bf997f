package norterex;

import java.util.ArrayList;
import java.util.Collection;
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
	public void layoutLanes(@NotNull final List list) {
		for (int i = 0; i < list.size(); ++i) {
			final GraphNode node = ((GraphEntry) list.get(i)).getNode();
			node.setRow(i);
			final int indexOf = this.resolver.indexOf(node.getCommit());
			if (i == 0) {
				node.setLane(indexOf);
				updateExtent(node);
			}
			else {
				final GraphNode previousNode = ((GraphEntry) list.get(i - 1)).getNode();
				final Object previousCommit = previousNode.getCommit();
				final ArrayList list2 = new ArrayList<Object>(this.model.getParents(previousCommit));
				final LaneState laneState = LaneState.create(previousNode, false);
				this.removeLinks(previousNode, laneState);
				final LinkMultiMap index = buildIndex(previousNode, list2, laneState.getLanes());
				final ValuePair collectMoves = this.collectMoves(node, indexOf, index, laneState);
				final List assignNewLinks = this.assignNewLinks(previousNode, node, index, laneState);
				reserveSlot(node, indexOf, laneState);
				freeSlot(node, indexOf, laneState);
				laneState.compact();
				placeNode(node, indexOf, laneState);
				node.getLinks().clear();
				for (final GraphLink link : (List<GraphLink>) laneState.getLanes()) {
					if (link != null) {
						node.getLinks().add(link);
					}
				}
				this.attachLinks(assignNewLinks, previousNode, node, index, laneState);
				this.moveLinks(collectMoves, previousNode, node, laneState);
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
	private ValuePair collectMoves(final GraphNode node, final int n, final LinkMultiMap el, final LaneState laneState) {
		final Object commit = node.getCommit();
		final ArrayList<GraphLink> list = new ArrayList<>();
		final Iterator<GraphLink> iterator = laneState.getLanes().iterator();
		while (iterator.hasNext()) {
			final GraphLink link = iterator.next();
			if (link != null && link.getTargetNode() == node) {
				list.add(link);
			}
		}
		if (list.size() <= 1) {
			return new ValuePair(Collections.emptyList(), null);
		}
		CollectionUtils.sort((Collection)list, this.comparator);
		GraphLink kept = null;
		final ArrayList<GraphLink> list2 = new ArrayList<>();
		for (final GraphLink link : list) {
			if (GraphLink.getLaneAt(link, link.getEndPoint().getRow()) == n) {
				Checks.assertTrue(kept == null);
				kept = link;
			}
			else {
				list2.add(link);
			}
		}
		Checks.assertTrue(list2.size() >= 1);
		if (kept == null) {
			kept = list2.removeFirst();
		}
		for (final GraphLink link : list2) {
			laneState.remove(link, false);
			el.remove(commit, link);
		}
		return new ValuePair(list2, kept);
	}
	private List assignNewLinks(final GraphNode source, final GraphNode target, final LinkMultiMap sourceLinks, final LaneState lanes) {
		final Object sourceCommit = source.getCommit();
		final Object targetCommit = target.getCommit();
		final ArrayList list = new ArrayList<Object>(this.model.getParents(sourceCommit));
		final ArrayList list2 = new ArrayList();
		final ArrayList list3 = new ArrayList();
		for (int i = 0; i < list.size(); ++i) {
			final Object value = list.get(i);
			if (sourceLinks.get(value).size() > 0 && (i > 0 || value == targetCommit)) {
				list2.add(value);
			}
			else {
				list3.add(value);
			}
		}
		final List slots = lanes.getPreviousLanes();
		for (int j = 0; j < list3.size(); ++j) {
			final Object parent = list3.get(j);
			final GraphNode parentNode = this.model.getNode(parent);
			final Object parentCommit = parentNode.getCommit();
			final GraphLink link = new GraphLink(source, parentNode, true);
			link.getAttributes().setIndex(this.resolver.indexOfBetween(sourceCommit, parent));
			final int sourceIndex = this.resolver.indexOf(sourceCommit);
			final int parentIndex = this.resolver.indexOf(parentCommit);
			// after the first parent, the parent's own lane is used if it is free
			lanes.add(link, j != 0 && (slots.size() <= parentIndex || slots.get(parentIndex) == null) ? parentIndex : sourceIndex);
			source.getLinks().add(link);
		}
		return list2;
	}
	private void attachLinks(final List sourcesWithLinks, final GraphNode source, final GraphNode target, final LinkMultiMap sourceLinks, @NotNull final LaneState lanes) {
		final Object sourceCommit = source.getCommit();
		for (final Object value : sourcesWithLinks) {
			final List array = CollectionUtils.sort(sourceLinks.get(value), this.comparator);
			Checks.assertTrue(array.size() >= 1);
			final GraphLink existing = (GraphLink) array.iterator().next();
			final int intValue = (Integer) Checks.notNull(lanes.getLane(existing));
			final GraphNode parentNode = this.model.getNode(value);
			final GraphLink link = new GraphLink(source, parentNode, true);
			link.joinAt(source.getRow(), existing);
			link.getAttributes().setIndex(this.resolver.indexOfBetween(sourceCommit, value));
			link.setEndPoint(target.getRow(), intValue, RowPosition.END);
			if (target.getCommit() != value) {
				existing.passThrough(source, target);
			}
			source.getLinks().add(link);
			target.getLinks().add(link);
		}
	}
	private void moveLinks(final ValuePair linkMove, final GraphNode source, final GraphNode target, @NotNull final LaneState lanes) {
		final GraphLink kept = (GraphLink) linkMove.second;
		for (final GraphLink link : (List<GraphLink>) linkMove.first) {
			final int intValue = (Integer) Checks.notNull(lanes.getLane(kept));
			link.joinAt(source.getRow(), kept);
			link.addPoint(source.getRow(), GraphLink.getLaneAt(link, link.getEndPoint().getRow()), RowPosition.START);
			link.setEndPoint(target.getRow(), intValue, RowPosition.END);
			target.getLinks().add(link);
		}
	}
	private static void placeNode(final GraphNode node, final int n, final LaneState laneState) {
		final List lanes = laneState.getLanes();
		int n2 = n;
		for (int i = 0; i < lanes.size(); ++i) {
			final GraphLink link = (GraphLink) lanes.get(i);
			if (link != null) {
				if (link.getTargetNode() == node) {
					Checks.assertTrue(n2 == GraphLink.getLaneAt(link, link.getEndPoint().getRow()));
					break;
				}
				// an occupied lane pushes the node one lane further
				if (i == n2) {
					n2++;
				}
			}
		}
		node.setLane(n2);
	}
	private static void updateExtent(final GraphNode node) {
		int maxLane = node.getLane();
		final Iterator<GraphLink> iterator = node.getLinks().iterator();
		while (iterator.hasNext()) {
			maxLane = Math.max(maxLane, iterator.next().getMaxLane(node));
		}
		node.setMaxLane(maxLane);
	}
	private static void reserveSlot(final GraphNode node, final int n, final LaneState laneState) {
		final List lanes = laneState.getLanes();
		for (int i = 0; i < lanes.size(); ++i) {
			final GraphLink link = (GraphLink) lanes.get(i);
			if (link != null && link.getTargetNode() == node) {
				if (i == n) {
					break;
				}
				laneState.move(link, n, false);
				break;
			}
		}
	}
	private static void freeSlot(final GraphNode node, final int n, final LaneState laneState) {
		final List lanes = laneState.getLanes();
		if (n >= lanes.size()) {
			return;
		}
		for (int i = 0; i < lanes.size(); ++i) {
			final GraphLink link = (GraphLink) lanes.get(i);
			if (link == null) {
				if (i == n) {
					return;
				}
			}
			else if (link.getTargetNode() == node) {
				return;
			}
		}
		laneState.insertGap(n);
	}
	private static LinkMultiMap buildIndex(final GraphNode source, final List parents, final List lanes) {
		final LinkMultiMap index = LinkMultiMap.create();
		for (final Object next : parents) {
			for (final GraphLink link : (List<GraphLink>) lanes) {
				if (link != null) {
					final Object sourceCommit = link.getChildCommit();
					final Object targetCommit = link.getParentCommit();
					if (sourceCommit == source.getCommit()) {
						continue;
					}
					if (targetCommit != next) {
						continue;
					}
					index.put(targetCommit, link);
				}
			}
		}
		return index;
	}
}
