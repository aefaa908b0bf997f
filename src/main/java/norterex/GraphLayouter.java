/*
 * Assigns a column to each commit row of a graph model, one row at a time, and routes the links
 * from each row to its parents through a LinkTable of slots built from the row above. layout first
 * numbers every row, then for each later row it carries links over from the previous row, adds
 * links to the previous row's parents, opens or moves a slot for the current row, places links
 * whose end row has arrived, and takes the row's column from the result. Long links move between a
 * row's active list and its inactive list, so they skip the rows between their start and end. The
 * table's non-null slots become the current row's active links, and the next row builds its table
 * from them.
 */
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
    /**
     * Result meaning that no slot was opened; first is false and second is null.
     */
    private static final ValuePair<Boolean, Integer> NO_SLOT = new ValuePair<>(false, null);

    private final CommitSource source;
    private final LayoutOptions options;
    private final RowLookup rowLookup;
    private final Comparator<GraphLink> comparator;
    @Nullable private final LayoutListener listener;
    private final int spacing;
    /**
     * Incremented on every reportProgress call, even with no listener, and never reset, so it
     * keeps counting across layout calls on one instance.
     */
    private int stepCount;

    public GraphLayouter(@NotNull CommitSource source, @NotNull LayoutOptions options, @NotNull RowLookup rowLookup, @Nullable LayoutListener listener) {
        this.options = options;
        this.rowLookup = rowLookup;
        this.source = source;
        // Orders links that are placed together in placeDeferredLinks.
        this.comparator = new ItemComparator(source);
        this.listener = listener;
        this.spacing = options.getSpacing();
    }

    /**
     * Requires a model with no rows yet and no hidden line row, both asserted. Each line is added
     * to the model's rows after its column and active links are set.
     */
    public void layout(@NotNull GraphModel graphModel) {
        List<GraphLine> lines = graphModel.getLines();
        Set<Object> commits = collectCommits(lines);

        reportProgress("initialization", graphModel, null);

        Checks.assertTrue(graphModel.getRows().isEmpty());

        for (GraphLine line : graphModel.getLines()) {
            Checks.assertTrue(!line.getRow().isHidden());
        }

        int rowsBefore = graphModel.getRows().size();
        long start = System.currentTimeMillis();

        // Indexes must all be set before the main loop, because linkParentLanes, createChildLinks
        // and the start and end rows of links compare against rows further down the list.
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

            // The first row has no row above it and so no link table; its column is the lane
            // rowLookup gives for its commit, or 0 when there is none.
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

            // Inactive links are carried down every row so that placeDeferredLinks can restore
            // them once their end row is reached.
            inheritInactiveLinks(current, previous);

            LinkTable linkTable = LinkTable.forRow(previous, options.getMaxLanes());

            moveActiveLinks(previous, current, linkTable);

            // Links to the previous row's parents must exist before alignFirstChildLink, which
            // searches the table for the link to the first parent.
            LayoutCandidates childCandidates = createChildLinks(previous, linkTable, commits);

            alignFirstChildLink(previous, linkTable);

            linkParentLanes(current, i);

            // Extra links are taken out of the table here and are joined back in assignLinkSlots,
            // after the current row's column is known.
            List<GraphLink> extraLinks = detachExtraLinks(current, linkTable);

            LayoutCandidates routedLinks = routeChildLinks(childCandidates, previous, current, linkTable);

            ValuePair<Boolean, Integer> inserted = resolveSlot(previous, current, linkTable);

            // Only the branch of findFreeSlot that finds or reserves an empty slot returns an
            // index; the branch that moves an existing link returns true with a null index, which
            // becomes null here.
            Integer insertedSlot = inserted.first ? inserted.second : null;

            linkTable.reserve(computeLinkIndex(current, linkTable, insertedSlot), options.getSlotCount());

            placeDeferredLinks(current, linkTable);
            // Compacted after the deferred links are in place, so findRowLane and the active-link
            // copy below see the compacted slots.
            linkTable.compact();

            int newLane = findRowLane(current, linkTable, targetLane);

            current.setColumn(newLane);
            // The active links are rebuilt in slot order from the table, and empty slots are
            // skipped.
            current.getActiveLinks().clear();

            for (GraphLink slot : linkTable.getSlots()) {
                if (slot != null) {
                    current.getActiveLinks().add(slot);
                }
            }

            bindRoutedLinks(previous, current, linkTable, routedLinks);
            assignLinkSlots(previous, current, linkTable, extraLinks);

            updateMaxLane(current);
            reportProgress("row-done", graphModel, previous);
            graphModel.addRow(line);
            // The previous row's cache is cleared only after the current row has been laid out
            // from it.
            previous.clearCache();
        }

        int rowsAfter = graphModel.getRows().size();

        Timing.log(start, System.currentTimeMillis(), () -> "layouting of " + (rowsAfter - rowsBefore) + " lines", STATS_LOG);
    }

    /**
     * Registers every parent with the current row's lane and gives each parent its lane from
     * rowLookup; the flag passed is true only for the first parent (j == 0).
     */
    private void linkParentLanes(GraphRow current, int row) {
        int childLane = current.getLane().getLane();
        List parentList = source.getParents(current.getCommit());

        for (int j = 0; j < parentList.size(); j++) {
            Object parentCommit = parentList.get(j);
            GraphRow parent = source.getRow(parentCommit);

            // A hidden parent is still linked when it lies below this row.
            if (!parent.isHidden() || parent.getIndex() > row) {
                RowLane parentLane = parent.getLane();
                parentLane.setLane(rowLookup.indexOf(parentCommit));
                current.getLane().addParent(parentLane, childLane, j == 0);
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

    /**
     * Removes the previous row's own link from the table. It then retires each active link that
     * starts at the previous row's index: that link leaves the table and moves from the current
     * row's active list to its inactive list until its end row.
     */
    private void moveActiveLinks(GraphRow previous, GraphRow current, LinkTable linkTable) {
        GraphLink connectedLink = linkTable.getLink(previous);
        if (connectedLink != null) {
            linkTable.remove(connectedLink, true);
        }

        int currentIndex = previous.getIndex();

        for (GraphLink link : previous.getActiveLinks()) {
            Integer startIndex = link.getStartRow();

            if (startIndex != null && startIndex == currentIndex) {
                linkTable.remove(link, true);
                current.getActiveLinks().remove(link);
                current.getInactiveLinks().add(link);
            }
        }
    }

    /**
     * Returns the parents that this method did not link, with the map from groupByTarget. Parents
     * are sorted by lane. A parent gets a new link if it is the first parent and
     * includeFirstParent is set, or if no primary link already leads to it. A new link is long
     * when its target row lies at least getMinRowGap rows below the previous row, and only a short
     * link is primary.
     */
    private LayoutCandidates createChildLinks(GraphRow previous, LinkTable linkTable, Set<Object> commits) {
        Object commit = previous.getCommit();
        List parents = CollectionUtils.sorted(source.getParents(commit), (parent1, parent2) -> VersionComparator.compare(source.getRow(parent1).getLane().getLane(), source.getRow(parent2).getLane().getLane()));

        // A root commit adds no links and leaves nothing to route.
        if (parents.isEmpty()) {
            return new LayoutCandidates(Collections.emptyList(), Collections.emptyMap());
        }

        Map<Object, List<GraphLink>> linksByItem = groupByTarget(previous, parents, linkTable.getSlots());
        List selected = new ArrayList<>();

        if (options.includeFirstParent()) {
            selected.add(parents.getFirst());
        }

        for (Object item : parents) {
            boolean hasFreeBranch = false;
            List<GraphLink> links = linksByItem.get(item);

            if (links != null) {
                for (GraphLink link : links) {
                    hasFreeBranch |= link.isPrimary();
                }
            }

            if (!hasFreeBranch && !selected.contains(item)) {
                selected.add(item);
            }
        }

        for (Object item : selected) {
            GraphRow parent = source.getRow(item);
            boolean isKnown = commits.contains(parent.getCommit());
            // A parent outside the model counts as a row one past the last index, so a link to it
            // is long unless the gap option is large.
            int targetRow = isKnown ? parent.getIndex() : commits.size();
            boolean isLong = targetRow >= previous.getIndex() + options.getMinRowGap();
            GraphLink link = createLink(previous, parent, !isLong);

            // Example with previous index 10, spacing 2 and parent index 30 counted as long: the
            // link starts at row 12 and ends at row 28, and is dormant in between. A parent
            // outside the model gets no end row.
            if (isLong) {
                link.setStartRow(previous.getIndex() + spacing);
                if (isKnown) {
                    link.setEndRow(parent.getIndex() - spacing);
                }
            }

            linkTable.put(link, rowLookup.laneOf(parent.getCommit()));
            previous.getActiveLinks().add(link);
        }


        List leftovers = new ArrayList<>(parents);
        leftovers.removeAll(selected);


        return new LayoutCandidates(leftovers, linksByItem);
    }

    /**
     * For each leftover parent, chooses the primary link to it in the lowest slot, asserting that
     * one exists. The link is drawn through the current row unless the current row is that parent,
     * and the chosen link per parent is returned.
     */
    private LayoutCandidates routeChildLinks(LayoutCandidates candidates, GraphRow previous, GraphRow current, LinkTable linkTable) {
        Map<Object, GraphLink> linkByItem = new HashMap<>();

        for (Object item : candidates.items) {
            List<GraphLink> links = (List<GraphLink>) candidates.linksByItem.get(item);
            GraphLink link = Checks.notNull(pickClosestFreeLink(linkTable, links));

            linkByItem.put(item, link);

            if (current.getCommit() != item) {
                link.extend(previous, current);
            }
        }

        return new LayoutCandidates(candidates.items, linkByItem);
    }

    /**
     * Returns the primary link in the lowest slot, or null when none of the given links is primary
     * and in the table.
     */
    @Nullable
    private GraphLink pickClosestFreeLink(@NotNull LinkTable linkTable, @NotNull List<GraphLink> links) {
        GraphLink result = null;
        int bestLane = -1;

        for (GraphLink link : links) {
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

    /**
     * If the previous row is a branch point, its parent links are first put in parent order. The
     * first link in the table that ends at the current row decides the rest: NO_SLOT when the
     * current lane has no parent, otherwise findFreeSlot starting from that link's source row.
     * With no such link, findFreeSlot runs with no source row.
     */
    @NotNull
    private ValuePair<Boolean, Integer> resolveSlot(GraphRow previous, GraphRow current, LinkTable linkTable) {
        if (rowLookup.isBranchPoint(previous.getCommit())) {
            separateOverlappingLinks(previous, linkTable);
        }

        for (GraphLink link : linkTable.getSlots()) {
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

    /**
     * Pulls primary links to the previous row's first parent left into the previous row's column
     * when they sit to its right. The scan stops at the previous row's own link to that parent, so
     * only links met before it can move.
     */
    private void alignFirstChildLink(GraphRow previous, LinkTable linkTable) {
        List parents = source.getParents(previous.getCommit());

        if (parents.isEmpty()) {
            return;
        }

        Object firstParent = parents.getFirst();

        for (GraphLink link : linkTable.getLinks()) {
            if (link != null && link.getToRow().getCommit() == firstParent) {
                if (link.getFromRow() == previous) {
                    break;
                }

                if (Checks.notNull(linkTable.slotOf(link)) > previous.getColumn() && link.isPrimary()) {
                    linkTable.set(link, previous.getColumn(), true);
                }
            }
        }
    }

    private void separateOverlappingLinks(GraphRow previous, LinkTable linkTable) {
        Object commit = previous.getCommit();
        List parents = source.getParents(commit);

        // With fewer than two parents there is no order to keep.
        if (parents.size() <= 1) {
            return;
        }

        boolean moved;

        // repeat until the links to the parents appear in the parents' order
        do {
            moved = false;
            int maxLane = -1;

            // For each parent in turn this finds the lowest slot holding a link to it. maxLane
            // tracks the highest such slot so far, and a link lower than that moves to maxLane +
            // 1, which restarts the pass. Example with parents A and B whose links sit in slots 3
            // and 1: A sets maxLane to 3, then B moves to slot 4. If A stays in slot 3, the next
            // pass finds the order settled.
            for (int j = 0; j < parents.size() && !moved; j++) {
                Object parentCommit = parents.get(j);

                List<GraphLink> slots = linkTable.getSlots();
                for (int lane = 0; lane < slots.size(); lane++) {
                    GraphLink link = slots.get(lane);

                    if (link != null) {
                        if (link.getParentCommit() == parentCommit) {
                            if (lane >= maxLane) {
                                maxLane = lane;
                            } else {
                                linkTable.set(link, maxLane + 1, true);
                                moved = true;
                            }
                            break;
                        }
                    }
                }
            }
        } while (moved);
    }

    /**
     * Looks for a slot window for the current row. Links whose lane is left of the current lane
     * push the left bound maxRight past them, and the first link right of it sets the right bound
     * minLeft. Links from earlier parents of a branch point also push maxRight. With no link
     * ending at the current row, this returns an empty or reserved slot in the window. Otherwise
     * the chosen link moves into the window and the lane is locked, and the result is true with a
     * null index.
     */
    @NotNull
    private ValuePair<Boolean, Integer> findFreeSlot(@Nullable GraphRow previous, @NotNull GraphRow current, LinkTable linkTable, @Nullable Integer previousSlot) {
        // A lane that is already at its origin needs no move.
        if (current.getLane().getOrigin() == current.getLane().getLane()) {
            return NO_SLOT;
        }

        int maxRight = -1;
        int minLeft = Integer.MAX_VALUE;
        GraphLink insertableLink = null;
        int linkIndex = -1;
        int currentLane = current.getLane().getLane();

        if (currentLane == Integer.MAX_VALUE) {
            return NO_SLOT;
        }

        List<GraphLink> slots = linkTable.getSlots();

        for (int i = 0; i < slots.size(); i++) {
            GraphLink link = slots.get(i);

            if (link != null) {
                if (link.getToRow() == current) {
                    Checks.assertTrue(insertableLink == null || link.getStartRow() != null || insertableLink.getStartRow() != null || options.includeFirstParent());

                    // A link with no start row is preferred over one with a start row, and a link
                    // from the given previous row is always preferred.
                    if (insertableLink == null || link.getStartRow() == null && insertableLink.getStartRow() != null || link.getFromRow() == previous) {
                        linkIndex = i;
                        insertableLink = link;
                    }

                    Object branchPoint = link.getFromRow().getCommit();

                    if (rowLookup.isBranchPoint(branchPoint)) {
                        List parents = source.getParents(branchPoint);
                        int parentIndex = parents.indexOf(link.getParentCommit());

                        if (parents.size() >= 2) {
                            for (GraphLink otherLink : linkTable.getSlots()) {
                                if (otherLink == null) {
                                    continue;
                                }

                                if (otherLink == link) {
                                    break;
                                }

                                int otherIndex = parents.indexOf(otherLink.getChildCommit());

                                if (otherIndex >= 0 && otherIndex < parentIndex) {
                                    maxRight = Math.max(maxRight, Checks.notNull(linkTable.slotOf(otherLink)) + 1);
                                    minLeft = Math.max(maxRight, minLeft);
                                }

                                otherIndex = parents.indexOf(otherLink.getParentCommit());

                                if (otherIndex >= 0 && otherIndex < parentIndex) {
                                    maxRight = Math.max(maxRight, Checks.notNull(linkTable.slotOf(otherLink)) + 1);
                                    minLeft = Math.max(maxRight, minLeft);
                                }
                            }
                        }
                    }
                } else {
                    int linkLane = link.getFromRow().getLane().getLane();

                    for (GraphRow targetRow : link.getTargetRows()) {
                        int targetLane = targetRow.getLane().getLane();
                        if (linkLane > targetLane) {
                            linkLane = targetLane;
                        }
                    }

                    // The link's lane is the lowest of its source row's lane and its target rows'
                    // lanes.
                    if (linkLane < currentLane) {
                        maxRight = Math.max(maxRight, i + 1);
                    }

                    if (linkLane > currentLane && minLeft == Integer.MAX_VALUE) {
                        minLeft = i;
                    }
                }
            }
        }

        if (insertableLink == null) {
            if (minLeft == Integer.MAX_VALUE) {
                return NO_SLOT;
            } else {
                // Example with current lane 3 and slots holding a lane-1 link, an empty slot and a
                // lane-5 link: maxRight is 1 and minLeft is 2. The search runs down from 2 and
                // returns slot 1.
                for (int i = minLeft; i >= Math.max(0, maxRight); i--) {
                    if (slots.get(i) == null) {
                        return new ValuePair<>(true, i);
                    }
                }

                linkTable.reserveSlot(minLeft);

                return new ValuePair<>(true, minLeft);
            }
        } else {
            // firstFree to lastFree is the run of empty slots around the chosen link's slot, used
            // to check whether a given previous slot is next to it.
            int firstFree = linkIndex;

            while (firstFree > 0 && slots.get(firstFree - 1) == null) {
                firstFree--;
            }

            int lastFree = linkIndex;

            while (lastFree < slots.size() - 1 && slots.get(lastFree + 1) == null) {
                lastFree++;
            }

            if (previousSlot != null) {
                if (firstFree <= previousSlot && previousSlot <= lastFree) {
                    return NO_SLOT;
                } else if (maxRight <= previousSlot && previousSlot <= minLeft) {
                    linkIndex = previousSlot;
                } else if (minLeft == Integer.MAX_VALUE) {
                    return NO_SLOT;
                } else {
                    linkIndex = minLeft;
                }
            } else {
                // The link already sits inside the window, so nothing moves.
                if (maxRight <= linkIndex && (linkIndex <= minLeft || minLeft == Integer.MAX_VALUE)) {
                    return NO_SLOT;
                }

                // The window is empty because the left bound passed the right bound.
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

    /**
     * Returns the slot to pass to reserve: the given index if there is one. Otherwise, for a
     * commit with two or more parents, it is the slot just right of the current row's link when
     * that slot is free. Example: link in slot 2 and slot 3 free gives 3; every other case gives
     * null.
     */
    @Nullable
    private Integer computeLinkIndex(GraphRow current, LinkTable linkTable, @Nullable Integer previousLinkIndex) {
        Integer linkIndex;

        if (previousLinkIndex != null) {
            linkIndex = previousLinkIndex;
        } else {
            int parentCount = source.getParents(current.getCommit()).size();

            if (parentCount < 2) {
                linkIndex = null;
            } else {
                GraphLink initialLink = linkTable.getLink(current);

                if (initialLink == null) {
                    linkIndex = null;
                } else {
                    Integer slot = linkTable.slotOf(initialLink);
                    if (slot == null) {
                        linkIndex = null;
                    } else {
                        int nextSlot = slot + 1;
                        if (!linkTable.isFree(nextSlot)) {
                            linkIndex = null;
                        } else {
                            linkIndex = nextSlot;
                        }
                    }
                }
            }
        }

        return linkIndex;
    }

    /**
     * Moves inactive links whose end row is the current row back into the table, in comparator
     * order. Each takes the slot findFirstGap finds for its target row, so links placed earlier
     * affect the gaps for later ones.
     */
    private void placeDeferredLinks(@NotNull GraphRow current, @NotNull LinkTable linkTable) {
        int currentIndex = current.getIndex();
        List<GraphLink> addedLinks = new ArrayList<>();

        for (GraphLink link : current.getInactiveLinks()) {
            Integer endIndex = link.getEndRow();

            if (endIndex != null && endIndex == currentIndex) {
                addedLinks.add(link);
            }
        }

        if (addedLinks.isEmpty()) {
            return;
        }

        List<GraphLink> sorted = CollectionUtils.sorted(addedLinks, comparator);
        for (GraphLink link : sorted) {
            GraphRow linkTo = link.getToRow();
            int linkIndex = findFirstGap(linkTo, null, linkTable);

            linkTable.put(link, linkIndex);
            current.getInactiveLinks().remove(link);
        }
    }

    /**
     * When the table holds more than one link for the current row, it keeps the first primary one,
     * or else the first one. The others are removed from the table and returned to be joined to
     * the kept link.
     */
    private List<GraphLink> detachExtraLinks(GraphRow current, LinkTable linkTable) {
        List<GraphLink> rowLinks = linkTable.linksOf(current);

        if (rowLinks.size() <= 1) {
            return Collections.emptyList();
        }

        GraphLink mainLink = null;

        for (GraphLink link : rowLinks) {
            if (link.isPrimary()) {
                mainLink = link;
                break;
            }
        }

        if (mainLink == null) {
            mainLink = rowLinks.getFirst();
        }

        List<GraphLink> extras = new ArrayList<>();

        for (GraphLink link : rowLinks) {
            if (link != mainLink) {
                linkTable.remove(link, false);
                extras.add(link);
            }
        }

        return extras;
    }

    /**
     * For each routed parent, creates a non-primary link from the previous row to that parent. It
     * is joined at the previous row to the routed link and ends at the current row in the routed
     * link's slot, then added to both rows' active lists.
     */
    private void bindRoutedLinks(GraphRow previous, GraphRow current, @NotNull LinkTable linkTable, @NotNull LayoutCandidates routedLinks) {
        List parents = source.getParents(previous.getCommit());

        for (Object parent : routedLinks.items) {
            GraphLink link = (GraphLink) routedLinks.linksByItem.get(parent);

            link = Checks.notNull(link);

            int lane = Checks.notNull(linkTable.slotOf(link));
            GraphRow toRow = source.getRow(parent);
            GraphLink additional = createLink(previous, toRow, false);

            additional.joinAt(previous.getIndex(), link);

            additional.setEndPoint(current.getIndex(), lane, RowPosition.END);

            // Peers are copied except when the current row is the parent and that parent is the
            // previous row's first parent.
            if (current.getCommit() != parent) {
                additional.getPeers().addAll(link.getPeers());
            } else if (parents.size() < 1 || parents.getFirst() != parent) {
                additional.getPeers().addAll(link.getPeers());
            }

            previous.getActiveLinks().add(additional);
            current.getActiveLinks().add(additional);
        }
    }

    /**
     * Each extra link starts at the previous row in its own slot and ends at the current row in
     * the slot of the link the table kept for the same target row. It is joined there and added to
     * the current row's active links.
     */
    private void assignLinkSlots(@NotNull GraphRow previous, @NotNull GraphRow current, @NotNull LinkTable linkTable, @NotNull List<GraphLink> extraLinks) {
        for (GraphLink extraLink : extraLinks) {
            int startSlot = GraphLink.getSlotOr(extraLink, -1);

            // A link with no slot must start at the previous row, so it takes that row's column.
            if (startSlot == -1) {
                Checks.assertTrue(previous == extraLink.getFromRow());
                startSlot = previous.getColumn();
            }

            Checks.assertTrue(linkTable.slotOf(extraLink) == null);

            GraphLink linkTo = Checks.notNull(linkTable.getLink(extraLink.getToRow()));

            int slot = Checks.notNull(linkTable.slotOf(linkTo));
            extraLink.addPoint(previous.getIndex(), startSlot, RowPosition.START);
            extraLink.setEndPoint(current.getIndex(), slot, RowPosition.END);
            extraLink.joinAt(previous.getIndex(), linkTo);
            current.getActiveLinks().add(extraLink);
        }
    }

    /**
     * The row's widest column is the largest of its own column and the end column of each active
     * link.
     */
    private void updateMaxLane(GraphRow current) {
        int maxLane = current.getColumn();

        for (GraphLink link : current.getActiveLinks()) {
            int column = link.endColumnFor(current);
            maxLane = Math.max(maxLane, column);
        }

        current.setMaxLane(maxLane);
    }

    /**
     * A parent newer than its child is an error and throws GraphException carrying both
     * timestamps. The child must have a timestamp, but a parent without one skips the check.
     */
    private GraphLink createLink(GraphRow child, GraphRow parent, boolean primary) {
        long childTimestamp = Checks.notNull(source.getTimestamp(child.getCommit()));
        Long parentTimestamp = source.getTimestamp(parent.getCommit());

        if (parentTimestamp != null && childTimestamp < parentTimestamp) {
            throw new GraphException(childTimestamp + "," + parentTimestamp);
        }

        return new GraphLink(child, parent, primary);
    }

    /**
     * Walks the slots and remembers the target lane of the last link seen, skipping ignoredLink.
     * It returns the first empty slot whose row lane is at most that lane, the first slot whose
     * link targets a lane right of the row, or the table size. Example with row lane 2 and slots
     * holding lane-1, empty, lane-4: slot 1 is passed over since 2 > 1, and slot 2 is returned.
     */
    private int findFirstGap(@NotNull GraphRow row, @Nullable GraphLink ignoredLink, @NotNull LinkTable linkTable) {
        int rowLane = row.getLane().getLane();

        List<GraphLink> slots = linkTable.getSlots();
        int existingLane = 0;
        int i = 0;

        for (; i < slots.size(); i++) {
            GraphLink existingLink = slots.get(i);

            if (existingLink == null) {
                if (rowLane <= existingLane) {
                    return i;
                }
            } else if (existingLink != ignoredLink) {
                existingLane = existingLink.getToRow().getLane().getLane();

                if (existingLane > rowLane) {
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

        // Link counts come from the previous row and are 0 when there is none.
        int activeLinksSize = previous != null ? previous.getActiveLinks().size() : 0;
        int inactiveLinksSize = previous != null ? previous.getInactiveLinks().size() : 0;

        listener.onProgress(step, graphModel.getRows(), stepCount, source, activeLinksSize, inactiveLinksSize);
    }

    /**
     * The set is used to tell whether a parent row belongs to this model.
     */
    private static Set<Object> collectCommits(List<GraphLine> lines) {
        Set<Object> commits = new HashSet<>();

        for (GraphLine line : lines) {
            commits.add(line.getRow().getCommit());
        }

        return commits;
    }

    /**
     * All links ending at the target row must agree on one slot, which is asserted, and that slot
     * is the column. With no such link, the column is the first empty slot at or after targetLane,
     * or the table size when none is empty.
     */
    private static int findRowLane(GraphRow target, LinkTable linkTable, @Nullable Integer targetLane) {
        Integer column = null;

        for (GraphLink link : linkTable.getSlots()) {
            if (link != null && link.getToRow() == target) {
                // A link with no slot counts as sitting in its source row's column.
                int slot = GraphLink.getSlotOr(link, link.getFromRow().getColumn());

                if (column == null) {
                    column = slot;
                } else {
                    Checks.assertTrue(column == slot);
                }
            }
        }

        if (column != null) {
            return column;
        }

        return findGap(linkTable, 0, null, targetLane);
    }

    /**
     * Maps each parent commit to the links in the slots that lead to it from a commit other than
     * the row's own commit. Links dormant at this row, whose start row is at or before it and
     * whose end row is absent or after it, are skipped. Parents with no links get no entry.
     */
    private static Map<Object, List<GraphLink>> groupByTarget(GraphRow row, List parents, List<GraphLink> slots) {
        Map<Object, List<GraphLink>> linksByParent = new HashMap<>();
        for (Object parent : parents) {

            for (GraphLink link : slots) {
                if (link == null) {
                    continue;
                }

                Integer start = link.getStartRow();
                Integer end = link.getEndRow();

                if (start != null && start <= row.getIndex() && (end == null || end > row.getIndex())) {
                    continue;
                }

                Object childCommit = link.getChildCommit();
                Object parentCommit = link.getParentCommit();
                if (childCommit != row.getCommit() && parentCommit == parent) {
                    List<GraphLink> links = linksByParent.computeIfAbsent(parentCommit, key -> new ArrayList<>());
                    Checks.assertTrue(!links.contains(link));
                    links.add(link);
                }
            }
        }

        return linksByParent;
    }

    /**
     * Returns the first empty slot from start that is not skip and is at least minSlot. Otherwise
     * it returns the table size, plus one if that equals skip. Example: three full slots with skip
     * 3 gives 4.
     */
    private static int findGap(LinkTable linkTable, int start, @Nullable Integer skip, @Nullable Integer minSlot) {
        List<GraphLink> slots = linkTable.getSlots();
        int index = start;

        for (int size = slots.size(); index < size; index++) {
            if (skip == null || index != skip) {
                GraphLink link = slots.get(index);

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
