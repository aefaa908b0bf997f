package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphLayouter {
    private static final ActionLog LOG = Resources.getLogger("sc.log.graph");
    private static final ActionLog STATS_LOG = Resources.getLogger("sc.log.graph.statistics");
    private static final ValuePair<Boolean, Integer> NO_SLOT = new ValuePair<>(false, null);

    private final CommitSource source;
    private final LayoutOptions options;
    private final RowLookup rowLookup;
    private final Comparator comparator;
    @Nullable private final LayoutListener listener;
    private final int spacing;
    private int stepCount;

    public GraphLayouter(@NotNull CommitSource source, @NotNull LayoutOptions options, @NotNull RowLookup rowLookup, @Nullable LayoutListener listener) {
        this.options = options;
        this.rowLookup = rowLookup;
        this.source = source;
        this.comparator = new ItemComparator(source);
        this.listener = listener;
        this.spacing = options.getSpacing();
    }

    public void layout(@NotNull GraphModel graphModel) {
        List<GraphLine> lines = graphModel.getLines();
        Set nodes = collectNodes(lines);

        reportProgress("initialization", graphModel, null);

        Checks.assertTrue(graphModel.getRows().isEmpty());

        for (GraphLine line : (List<GraphLine>) graphModel.getLines()) {
            Checks.assertTrue(!line.getRow().isHidden());
        }

        int startOfLane = graphModel.getRows().size();
        long start = System.currentTimeMillis();

        int index = 0;
        for (GraphLine line : lines) {
            line.getRow().setIndex(index++);
        }

        int size = lines.size();

        for (int i = 0; i < size; i++) {
            GraphLine line = lines.get(i);
            GraphRow current = line.getRow();

            assignInitialLane(current);

            Integer targetLane = rowLookup.laneOf(current.getCommit());

            if (i == 0) {
                linkParentLanes(current, i);
                current.setColumn(targetLane != null ? targetLane : 0);
                updateMaxLane(current);
                graphModel.addRow(line);
                continue;
            }

            GraphRow previous = lines.get(i - 1).getRow();

            if (LOG.isDebugEnabled()) {
                LOG.debug("Layouting line " + i + ": activeConnectors=" + previous.getActiveLinks().size() + ";inactiveConnectors=" + previous.getInactiveLinks().size());
            }

            inheritInactiveLinks(current, previous);

            LinkTable linkTable = LinkTable.forRow(previous, options.getMaxLanes());

            moveActiveLinks(previous, current, linkTable);

            LayoutCandidates childCandidates = createChildLinks(previous, linkTable, nodes);

            alignFirstChildLink(previous, linkTable);

            linkParentLanes(current, i);

            List extraLinks = detachExtraLinks(current, linkTable);

            LayoutCandidates routedLinks = routeChildLinks(childCandidates, previous, current, linkTable);

            ValuePair<Boolean, Integer> inserted = resolveSlot(previous, current, linkTable);

            Integer insertedSlot = (Boolean) inserted.first ? (Integer) inserted.second : null;

            linkTable.reserve(computeLinkIndex(current, linkTable, insertedSlot), options.getSlotCount());

            placeDeferredLinks(current, linkTable);
            linkTable.compact();

            int newLane = findRowLane(current, linkTable, targetLane);

            current.setColumn(newLane);
            current.getActiveLinks().clear();

            for (GraphLink slot : (List<GraphLink>) linkTable.getSlots()) {
                if (slot != null) {
                    current.getActiveLinks().add(slot);
                }
            }

            bindRoutedLinks(previous, current, linkTable, routedLinks);
            assignLinkSlots(previous, current, linkTable, extraLinks);

            updateMaxLane(current);
            reportProgress("row-done", graphModel, previous);
            graphModel.addRow(line);
            previous.clearCache();
        }

        int endOfLane = graphModel.getRows().size();

        Timing.log(start, System.currentTimeMillis(), () -> "layouting of " + (endOfLane - startOfLane) + " lines", STATS_LOG);
    }

    private void linkParentLanes(GraphRow current, int row) {
        int maxLane = current.getLane().getLane();
        List parentList = source.getParents(current.getCommit());

        for (int j = 0; j < parentList.size(); j++) {
            Object parentCommit = parentList.get(j);
            GraphRow parent = source.getRow(parentCommit);

            if (!parent.isHidden() || parent.getIndex() > row) {
                RowLane parentLane = parent.getLane();
                parentLane.setLane(rowLookup.indexOf(parentCommit));
                current.getLane().addParent(parentLane, maxLane, j == 0);
            }
        }
    }

    private void assignInitialLane(GraphRow current) {
        int lane = rowLookup.indexOf(current.getCommit());
        current.getLane().setLane(lane);
    }

    private void inheritInactiveLinks(GraphRow current, GraphRow previous) {
        current.getInactiveLinks().addAll(previous.getInactiveLinks());
    }

    private void moveActiveLinks(GraphRow previous, GraphRow current, LinkTable linkTable) {
        GraphLink connectedLink = linkTable.getLink(previous);
        if (connectedLink != null) {
            linkTable.setFlag(connectedLink, true);
        }

        int currentIndex = previous.getIndex();

        for (GraphLink link : (Iterable<GraphLink>) previous.getActiveLinks()) {
            Integer startIndex = link.getStartRow();

            if (startIndex != null && startIndex == currentIndex) {
                linkTable.setFlag(link, true);
                current.getActiveLinks().remove(link);
                current.getInactiveLinks().add(link);
            }
        }
    }

    private LayoutCandidates createChildLinks(GraphRow previous, LinkTable linkTable, Set nodes) {
        Object commit = previous.getCommit();
        List children = CollectionUtils.sorted(source.getParents(commit), (o2, o3) -> VersionComparator.compare(source.getRow(o2).getLane().getLane(), source.getRow(o3).getLane().getLane()));

        if (children.isEmpty()) {
            return new LayoutCandidates(Collections.emptyList(), Collections.emptyMap());
        }

        Map linksByItem = groupByTarget(previous, children, linkTable.getSlots());
        List selected = new ArrayList<>();

        if (options.includeFirstParent()) {
            selected.add(children.getFirst());
        }

        for (Object item : children) {
            boolean hasFreeBranch = false;
            List links = (List) linksByItem.get(item);

            if (links != null) {
                for (GraphLink link : (List<GraphLink>) links) {
                    hasFreeBranch |= link.isPrimary();
                }
            }

            if (!hasFreeBranch && !selected.contains(item)) {
                selected.add(item);
            }
        }

        for (Object item : selected) {
            GraphRow child = source.getRow(item);
            boolean isKnown = nodes.contains(child.getCommit());
            int targetRow = isKnown ? child.getIndex() : nodes.size();
            boolean isPrimary = targetRow >= previous.getIndex() + options.getMinRowGap();
            GraphLink link = createLink(previous, child, !isPrimary);

            if (isPrimary) {
                link.setStartRow(previous.getIndex() + spacing);
                if (isKnown) {
                    link.setEndRow(child.getIndex() - spacing);
                }
            }

            linkTable.put(link, rowLookup.laneOf(child.getCommit()));
            previous.getActiveLinks().add(link);
        }


        List leftovers = new ArrayList<>(children);
        leftovers.removeAll(selected);


        return new LayoutCandidates(leftovers, linksByItem);
    }

    private LayoutCandidates routeChildLinks(LayoutCandidates candidates, GraphRow previous, GraphRow current, LinkTable linkTable) {
        Map linkByItem = new HashMap<>();

        for (Object item : candidates.items) {
            List links = (List) candidates.linksByItem.get(item);
            GraphLink link = (GraphLink) Checks.notNull(pickClosestFreeLink(linkTable, links));

            linkByItem.put(item, link);

            if (current.getCommit() != item) {
                link.extend(previous, current);
            }
        }

        return new LayoutCandidates(candidates.items, linkByItem);
    }

    @Nullable
    private GraphLink pickClosestFreeLink(@NotNull LinkTable linkTable, @NotNull List links) {
        GraphLink result = null;
        int bestLane = -1;

        for (GraphLink link : (List<GraphLink>) links) {
            if (link.isPrimary()) {
                Integer linkLaneInt = linkTable.slotOf(link);

                if (linkLaneInt != null) {
                    int linkLane = linkLaneInt;
                    if (result == null || linkLane < bestLane) {
                        result = link;
                        bestLane = linkLane;
                    }
                }
            }
        }

        return result;
    }

    @NotNull
    private ValuePair<Boolean, Integer> resolveSlot(GraphRow previous, GraphRow current, LinkTable linkTable) {
        if (rowLookup.isBranchPoint(previous.getCommit())) {
            separateOverlappingLinks(previous, linkTable);
        }

        for (GraphLink link : (List<GraphLink>) linkTable.getSlots()) {
            if (link == null || link.getToRow() != current) {
                continue;
            }

            if (current.getLane().getParent() != null) {
                return findFreeSlot(link.getFromRow(), current, linkTable, null);
            }

            return NO_SLOT;
        }

        return findFreeSlot(null, current, linkTable, null);
    }

    private void alignFirstChildLink(GraphRow previous, LinkTable linkTable) {
        List parents = source.getParents(previous.getCommit());

        if (parents.isEmpty()) {
            return;
        }

        Object firstParent = parents.getFirst();

        for (GraphLink link : (List<GraphLink>) linkTable.getLinks()) {
            if (link != null && link.getToRow().getCommit() == firstParent) {
                if (link.getFromRow() == previous) {
                    break;
                }

                if ((Integer) Checks.notNull(linkTable.slotOf(link)) > previous.getColumn() && link.isPrimary()) {
                    linkTable.set(link, previous.getColumn(), true);
                }
            }
        }
    }

    private void separateOverlappingLinks(GraphRow previous, LinkTable linkTable) {
        Object commit = previous.getCommit();
        List parents = source.getParents(commit);

        if (parents.size() <= 1) {
            return;
        }

        boolean moved;

        // repeat until the links to the parents appear in the parents' order
        do {
            moved = false;
            int maxLane = -1;

            for (int j = 0; j < parents.size() && !moved; j++) {
                Object parentCommit = parents.get(j);

                List slots = linkTable.getSlots();
                for (int lane = 0; lane < slots.size(); lane++) {
                    GraphLink link = (GraphLink) slots.get(lane);

                    if (link != null) {
                        GraphLink linkTo = link;

                        if (linkTo.getParentCommit() == parentCommit) {
                            if (lane >= maxLane) {
                                maxLane = lane;
                            } else {
                                linkTable.set(linkTo, maxLane + 1, true);
                                moved = true;
                            }
                            break;
                        }
                    }
                }
            }
        } while (moved);
    }

    @NotNull
    private ValuePair<Boolean, Integer> findFreeSlot(@Nullable GraphRow previous, @NotNull GraphRow current, LinkTable linkTable, @Nullable Integer previousSlot) {
        if (current.getLane().getOrigin() == current.getLane().getLane()) {
            return NO_SLOT;
        }

        int maxRight = -1;
        int minLeft = Integer.MAX_VALUE;
        GraphLink insertableLink = null;
        int linkIndex = -1;
        int lineWidth = current.getLane().getLane();

        if (lineWidth == Integer.MAX_VALUE) {
            return NO_SLOT;
        }

        List slots = linkTable.getSlots();

        for (int i = 0; i < slots.size(); i++) {
            GraphLink link = (GraphLink) slots.get(i);

            if (link != null) {
                if (link.getToRow() == current) {
                    Checks.assertTrue(insertableLink == null || link.getStartRow() != null || insertableLink.getStartRow() != null || options.includeFirstParent());

                    if (insertableLink == null || link.getStartRow() == null && insertableLink.getStartRow() != null || link.getFromRow() == previous) {
                        linkIndex = i;
                        insertableLink = link;
                    }

                    Object branchPoint = link.getFromRow().getCommit();

                    if (rowLookup.isBranchPoint(branchPoint)) {
                        List parents = source.getParents(branchPoint);
                        int parentIndex = parents.indexOf(link.getParentCommit());

                        if (parents.size() >= 2) {
                            for (GraphLink otherLink : (List<GraphLink>) linkTable.getSlots()) {
                                if (otherLink == null) {
                                    continue;
                                }

                                if (otherLink == link) {
                                    break;
                                }

                                int otherIndex = parents.indexOf(otherLink.getChildCommit());

                                if (otherIndex >= 0 && otherIndex < parentIndex) {
                                    maxRight = Math.max(maxRight, (Integer) Checks.notNull(linkTable.slotOf(otherLink)) + 1);
                                    minLeft = Math.max(maxRight, minLeft);
                                }

                                otherIndex = parents.indexOf(otherLink.getParentCommit());

                                if (otherIndex >= 0 && otherIndex < parentIndex) {
                                    maxRight = Math.max(maxRight, (Integer) Checks.notNull(linkTable.slotOf(otherLink)) + 1);
                                    minLeft = Math.max(maxRight, minLeft);
                                }
                            }
                        }
                    }
                } else {
                    int linkX = link.getFromRow().getLane().getLane();

                    for (GraphRow targetRow : (List<GraphRow>) link.getTargetRows()) {
                        int targetLinkDepth = targetRow.getLane().getLane();
                        if (linkX > targetLinkDepth) {
                            linkX = targetLinkDepth;
                        }
                    }

                    if (linkX < lineWidth) {
                        maxRight = Math.max(maxRight, i + 1);
                    }

                    if (linkX > lineWidth && minLeft == Integer.MAX_VALUE) {
                        minLeft = i;
                    }
                }
            }
        }

        if (insertableLink == null) {
            if (minLeft == Integer.MAX_VALUE) {
                return NO_SLOT;
            } else {
                for (int i = minLeft; i >= Math.max(0, maxRight); i--) {
                    if (slots.get(i) == null) {
                        return new ValuePair<>(true, i);
                    }
                }

                linkTable.reserveSlot(minLeft);

                return new ValuePair<>(true, minLeft);
            }
        } else {
            int foundIndex = linkIndex;

            while (foundIndex > 0 && slots.get(foundIndex - 1) == null) {
                foundIndex--;
            }

            int mostRightLink = linkIndex;

            while (mostRightLink < slots.size() - 1 && slots.get(mostRightLink + 1) == null) {
                mostRightLink++;
            }

            if (previousSlot != null) {
                if (foundIndex <= previousSlot && previousSlot <= mostRightLink) {
                    return NO_SLOT;
                } else if (maxRight <= previousSlot && previousSlot <= minLeft) {
                    linkIndex = previousSlot;
                } else if (minLeft == Integer.MAX_VALUE) {
                    return NO_SLOT;
                } else {
                    linkIndex = minLeft;
                }
            } else {
                if (maxRight <= linkIndex && (linkIndex <= minLeft || minLeft == Integer.MAX_VALUE)) {
                    return NO_SLOT;
                }

                if (maxRight > minLeft) {
                    return NO_SLOT;
                }

                linkIndex = minLeft != Integer.MAX_VALUE ? minLeft : maxRight;
            }

            linkTable.set(insertableLink, linkIndex, true);
            current.getLane().lock();

            return new ValuePair<>(true, null);
        }
    }

    @Nullable
    private Integer computeLinkIndex(GraphRow current, LinkTable linkTable, @Nullable Integer previousLinkIndex) {
        Integer linkIndex;

        if (previousLinkIndex != null) {
            linkIndex = previousLinkIndex;
        } else {
            int branches = source.getParents(current.getCommit()).size();

            if (branches < 2) {
                linkIndex = null;
            } else {
                GraphLink initialLink = linkTable.getLink(current);

                if (initialLink == null) {
                    linkIndex = null;
                } else {
                    Integer slotOf = linkTable.slotOf(initialLink);
                    if (slotOf == null) {
                        linkIndex = null;
                    } else {
                        int columns = slotOf + 1;
                        if (!linkTable.isFree(columns)) {
                            linkIndex = null;
                        } else {
                            linkIndex = columns;
                        }
                    }
                }
            }
        }

        return linkIndex;
    }

    private void placeDeferredLinks(@NotNull GraphRow current, @NotNull LinkTable linkTable) {
        int currentIndex = current.getIndex();
        List addedLinks = new ArrayList<>();

        for (GraphLink link : (Iterable<GraphLink>) current.getInactiveLinks()) {
            Integer endIndex = link.getEndRow();

            if (endIndex != null && endIndex == currentIndex) {
                addedLinks.add(link);
            }
        }

        if (addedLinks.isEmpty()) {
            return;
        }

        List sorted = CollectionUtils.sorted(addedLinks, comparator);
        for (Object go : sorted) {
            GraphLink link = (GraphLink) go;
            GraphRow linkTo = link.getToRow();
            int linkIndex = findFirstGap(linkTo, null, linkTable);

            linkTable.put(link, linkIndex);
            current.getInactiveLinks().remove(link);
        }
    }

    private List detachExtraLinks(GraphRow current, LinkTable linkTable) {
        List rowLinks = linkTable.linksOf(current);

        if (rowLinks.size() <= 1) {
            return Collections.emptyList();
        }

        GraphLink mainLink = null;

        for (GraphLink link : (List<GraphLink>) rowLinks) {
            if (link.isPrimary()) {
                mainLink = link;
                break;
            }
        }

        if (mainLink == null) {
            mainLink = (GraphLink) rowLinks.getFirst();
        }

        List extras = new ArrayList();

        for (GraphLink link : (List<GraphLink>) rowLinks) {
            if (link != mainLink) {
                linkTable.setFlag(link, false);
                extras.add(link);
            }
        }

        return extras;
    }

    private void bindRoutedLinks(GraphRow previous, GraphRow current, @NotNull LinkTable linkTable, @NotNull LayoutCandidates routedLinks) {
        List additionalCommits = source.getParents(previous.getCommit());

        for (Object additionalCommit : routedLinks.items) {
            GraphLink link = (GraphLink) routedLinks.linksByItem.get(additionalCommit);

            link = (GraphLink) Checks.notNull(link);

            int lane = (Integer) Checks.notNull(linkTable.slotOf(link));
            GraphRow toRow = source.getRow(additionalCommit);
            GraphLink additional = createLink(previous, toRow, false);

            additional.joinAt(previous.getIndex(), link);

            additional.setEndPoint(current.getIndex(), lane, RowPosition.END);

            if (current.getCommit() != additionalCommit) {
                additional.getPeers().addAll(link.getPeers());
            } else if (additionalCommits.size() < 1 || additionalCommits.getFirst() != additionalCommit) {
                additional.getPeers().addAll(link.getPeers());
            }

            previous.getActiveLinks().add(additional);
            current.getActiveLinks().add(additional);
        }
    }

    private void assignLinkSlots(@NotNull GraphRow current, @NotNull GraphRow previous, @NotNull LinkTable linkTable, @NotNull List extraLinks) {
        for (GraphLink extraLink : (List<GraphLink>) extraLinks) {
            int startSlot = GraphLink.getSlotOr(extraLink, -1);

            if (startSlot == -1) {
                Checks.assertTrue(current == extraLink.getFromRow());
                startSlot = current.getColumn();
            }

            Checks.assertTrue(linkTable.slotOf(extraLink) == null);

            GraphLink linkTo = (GraphLink) Checks.notNull(linkTable.getLink(extraLink.getToRow()));

            int slot = (Integer) Checks.notNull(linkTable.slotOf(linkTo));
            extraLink.addPoint(current.getIndex(), startSlot, RowPosition.START);
            extraLink.setEndPoint(previous.getIndex(), slot, RowPosition.END);
            extraLink.joinAt(current.getIndex(), linkTo);
            previous.getActiveLinks().add(extraLink);
        }
    }

    private void updateMaxLane(GraphRow current) {
        int maxLane = current.getColumn();

        for (GraphLink link : (Iterable<GraphLink>) current.getActiveLinks()) {
            int column = link.endColumnFor(current);
            maxLane = Math.max(maxLane, column);
        }

        current.setMaxLane(maxLane);
    }

    private GraphLink createLink(GraphRow previous, GraphRow current, boolean isStandard) {
        long previousTimestamp = (Long) Checks.notNull(source.getTimestamp(previous.getCommit()));
        Long currentTimestamp = source.getTimestamp(current.getCommit());

        if (currentTimestamp != null && previousTimestamp < currentTimestamp) {
            throw new GraphException(previousTimestamp + "," + currentTimestamp);
        }

        return new GraphLink(previous, current, isStandard);
    }

    private int findFirstGap(@NotNull GraphRow row, @Nullable GraphLink variableLinkOrNull, @NotNull LinkTable linkTable) {
        int lastLane = row.getLane().getLane();

        List connections = linkTable.getSlots();
        int existingLane = 0;
        int i = 0;

        for (; i < connections.size(); i++) {
            GraphLink existingLink = (GraphLink) connections.get(i);

            if (existingLink == null) {
                if (lastLane <= existingLane) {
                    return i;
                }
            } else if (existingLink != variableLinkOrNull) {
                existingLane = existingLink.getToRow().getLane().getLane();

                if (existingLane > lastLane) {
                    return i;
                }
            }
        }

        return i;
    }

    private void reportProgress(String step, GraphModel graphModel, @Nullable GraphRow previous) {
        stepCount++;

        if (listener == null) {
            return;
        }

        int activeLinksSize = previous != null ? previous.getActiveLinks().size() : 0;
        int inactiveLinksSize = previous != null ? previous.getInactiveLinks().size() : 0;

        listener.onProgress(step, graphModel.getRows(), stepCount, source, activeLinksSize, inactiveLinksSize);
    }

    private static Set collectNodes(List lines) {
        Set commits = new HashSet();

        for (GraphLine line : (List<GraphLine>) lines) {
            commits.add(line.getRow().getCommit());
        }

        return commits;
    }

    private static int findRowLane(GraphRow target, LinkTable linkTable, @Nullable Integer targetLane) {
        Integer maxWidth = null;

        for (GraphLink link : (List<GraphLink>) linkTable.getSlots()) {
            if (link != null && link.getToRow() == target) {
                int slot = GraphLink.getSlotOr(link, link.getFromRow().getColumn());

                if (maxWidth == null) {
                    maxWidth = slot;
                } else {
                    Checks.assertTrue(maxWidth == slot);
                }
            }
        }

        if (maxWidth != null) {
            return maxWidth;
        }

        int gap = findGap(linkTable, 0, null, targetLane);

        return gap;
    }

    private static Map groupByTarget(GraphRow row, List children, List slots) {
        Map linksByChild = new HashMap();
        for (Object child : children) {

            for (GraphLink link : (List<GraphLink>) slots) {
                if (link == null) {
                    continue;
                }

                Integer start = link.getStartRow();
                Integer end = link.getEndRow();

                if (start != null && start <= row.getIndex() && (end == null || end > row.getIndex())) {
                    continue;
                }

                Object parentCommit = link.getChildCommit();
                Object linkCommit = link.getParentCommit();
                if (parentCommit != row.getCommit() && linkCommit == child) {
                    List links = (List) linksByChild.computeIfAbsent(linkCommit, (o3) -> new ArrayList());
                    Checks.assertTrue(!links.contains(link));
                    links.add(link);
                }
            }
        }

        return linksByChild;
    }

    private static int findGap(LinkTable linkTable, int start, @Nullable Integer skip, @Nullable Integer minSlot) {
        List slots = linkTable.getSlots();
        int index = start;

        for (int size = slots.size(); index < size; index++) {
            if (skip == null || index != skip) {
                GraphLink link = (GraphLink) slots.get(index);

                if (link == null && (minSlot == null || index >= minSlot)) {
                    return index;
                }
            }
        }

        if (skip != null && index == skip) {
            index++;
        }

        return index;
    }

}
