/*
 * Highlights first-parent history on top of a delegate styler, in two commit sets: one for the
 * selected commit plus its direct parents, one for the hovered commit. install adds view listeners
 * that find the highlighter in the styler chain and update a set. styleLine, getNodeColors and
 * getNodeStyle read both sets on each later styling call. Optional settings give a fixed line
 * color, or strong lines and bigger nodes on scaled displays.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FirstParentHighlighter extends DelegatingGraphStyler {

    /**
     * Read once at class load; the constructor compares it with the display scaling.
     */
    private static final com.syntevo.q.core.prop.IntProperty selectionLineProp = new SelectionLineStrongProp();

    private static final String selectionLineColorText = new SelectionLineColorProp().getValue();
    /**
     * Parsed once from a hex setting: "FF0000" gives 0xFF0000, so red 255, green 0, blue 0. Unset
     * or non-hex text leaves it null, and lines then keep their own colors.
     */
    private static final Color selectionLineColor;
    static {
        Color color = null;
        if (selectionLineColorText != null) {
            try {
                int argb = Integer.parseInt(selectionLineColorText, 16);
                color = new Color(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF);
            } catch (NumberFormatException ignored) {
            }
        }
        selectionLineColor = color;
    }

    private final boolean strongSelectionLine;

    /**
     * True while the hover is on a ref rather than on the commit row itself.
     */
    private boolean selectedIsRef;
    @Nullable private GraphCommit selectedCommit;
    @NotNull private Set<GraphCommit> firstParentCommits = new HashSet<>();
    @Nullable private GraphCommit selectedRefCommit;
    /**
     * First-parent history of selectedRefCommit; it is replaced with a new set rather than
     * cleared.
     */
    @NotNull private Set<GraphCommit> refFirstParentCommits = new HashSet<>();
    @Nullable private HoverTarget hoverState;

    public FirstParentHighlighter(@NotNull BaseGraphStyler delegate, @NotNull GraphSettings prefs) {
        super(delegate);

        strongSelectionLine = ScalingCheck.isScaledAtLeast(selectionLineProp.getValue(), prefs);
    }

    public static void install(@NotNull LogGraphView view) {
        view.addHoverListener(target -> {
            final FirstParentHighlighter highlighter = findHighlighter(view.getStyler());
            if (highlighter != null) {
                return highlighter.updateRefSelection(target);
            }
            return false;
        });
        view.addSelectionListener(() -> {
            final FirstParentHighlighter highlighter = findHighlighter(view.getStyler());
            if (highlighter != null) {
                // The view is refreshed only when the selected commit really changed.
                if (highlighter.updateCommitSelection(view.getSelectedCommit())) {
                    view.refresh();
                }
            }
        });
    }

    @Override
    public void styleLine(GraphLine line, List<CommitNode> primaryNodes, boolean primaryHover, boolean lineHover, LineStyle style) {
        super.styleLine(line, primaryNodes, primaryHover, lineHover, style);

        // Lines owned by a hover-chain commit get a hover kind telling ref hover from commit
        // hover.
        if (refFirstParentCommits.contains(line.getOwnerCommit())) {
            style.setHoverKind(selectedIsRef ? HoverKind.HOVER_ON_REF : HoverKind.HOVER_ON_COMMIT);
        }

        // Without a hover, strong mode or a fixed color, there is nothing more to change, so the
        // chain search is skipped.
        if (hoverState == null
            && !strongSelectionLine
            && selectionLineColor == null) {
            return;
        }

        ValuePair<Boolean, LineColors> selectionHighlight =
            resolveSelectedLine(line, primaryNodes, primaryHover, lineHover);
        if (!selectionHighlight.first) {
            return;
        }
        // Lowers the layer by 10000; for example, layer 5 becomes -9995.
        style.setLayer(style.getLayer() - 9999 - 1);
        style.setStrong(strongSelectionLine);
        if (selectionLineColor != null) {
            style.setColor(selectionLineColor);
        } else if (selectionHighlight.second != null) {
            style.setColors(selectionHighlight.second);
        }
    }

    @Override
    @NotNull
    public LineColors getNodeColors(@NotNull CommitNode primaryNode, boolean primaryHover, boolean hover) {
        // With a fixed color, every commit of the selection set, direct parents included, is drawn
        // in it before the delegate is asked.
        if (selectionLineColor != null && firstParentCommits.contains(primaryNode.getCommit())) {
            return LineColors.of(selectionLineColor);
        }

        LineColors colors = super.getNodeColors(primaryNode, primaryHover, hover);
        // A hovered ref's chain uses just the accent color of the delegate's colors.
        if (refFirstParentCommits.contains(primaryNode.getCommit()) && selectedIsRef) {
            return LineColors.of(colors.getAccentColor());
        }
        return colors;
    }

    @Override
    @NotNull
    public NodeStyle getNodeStyle(@NotNull CommitNode node) {
        NodeStyle style = super.getNodeStyle(node);

        // Strong mode enlarges selection nodes: normal becomes big and bold becomes bigBold, while
        // other styles stay.
        if (strongSelectionLine && firstParentCommits.contains(node.getCommit())) {
            if (style == NodeStyle.normal) {
                return NodeStyle.big;
            } else if (style == NodeStyle.bold) {
                return NodeStyle.bigBold;
            }
            return style;
        }

        return style;
    }

    /**
     * Always stores the target, but rebuilds the hover chain only for a different commit. Returns
     * true when the chain was rebuilt, when the same commit switched between ref and commit hover,
     * or when a previously hovered commit was cleared.
     */
    private boolean updateRefSelection(@Nullable HoverTarget target) {
        hoverState = target;

        if (target != null && target.getTarget() instanceof GraphCommit) {
            final boolean wasRef = selectedIsRef;
            selectedIsRef = !target.isOnCommit();
            final GraphCommit refCommit = (GraphCommit)target.getTarget();
            if (refCommit == selectedRefCommit) {
                return wasRef != selectedIsRef;
            }

            selectedRefCommit = refCommit;
            refFirstParentCommits = new HashSet<>();
            addFirstParentChain(refCommit, refFirstParentCommits);
            return true;
        }

        refFirstParentCommits = new HashSet<>();
        selectedIsRef = false;
        final boolean hadCommitSelection = selectedRefCommit != null;
        selectedRefCommit = null;
        return hadCommitSelection;
    }

    private boolean updateCommitSelection(@Nullable GraphCommit commit) {
        // The same commit, null twice included, counts as no change.
        if (commit == selectedCommit) {
            return false;
        }
        selectedCommit = commit;

        firstParentCommits = new HashSet<>();
        if (commit == null) {
            return true;
        }

        addFirstParentChain(commit, firstParentCommits);
        // all parents of the selected commit are highlighted, too, not only the first one.
        firstParentCommits.addAll(commit.getParents());
        return true;
    }

    // Find all commits of the first-parent sub-graph.
    private void addFirstParentChain(GraphCommit startCommit, @NotNull Set<GraphCommit> chain) {
        // Follows only first parents, so the work list never holds more than one commit. For
        // example, A with parents B and M, and B with parent C, gives {A, B, C}. The walk stops at
        // a parentless commit or at one already in the set.
        final List<GraphCommit> workList = new ArrayList<>();
        workList.add(startCommit);
        while (!workList.isEmpty()) {
            final GraphCommit commit = workList.removeFirst();
            if (!chain.add(commit)) {
                continue; // already seen.
            }
            final List<GraphCommit> parents = commit.getParents();
            if (parents.size() >= 1) {
                workList.add(parents.getFirst());
            }
        }
    }

    /**
     * Returns whether the line is part of the selection highlight, plus optional colors. Both the
     * line's target and a primary node must be in the selection set. A line starting at that node
     * keeps its colors (null); a line passing it borrows colors from the node's own line to the
     * same end node, or else uses the node colors.
     */
    @NotNull
    private ValuePair<Boolean, LineColors> resolveSelectedLine(@NotNull GraphLine line,
                                                           @NotNull List<CommitNode> primaryNodes,
                                                           boolean primaryHover,
                                                           boolean lineHover) {
        final boolean lineInChain = firstParentCommits.contains(line.getTargetCommit());

        for (CommitNode commitNode: primaryNodes) {
            final GraphCommit commit = (GraphCommit) commitNode.getCommit();
            if (firstParentCommits.contains(commit) && lineInChain) {
                if (line.getStartNode() == commitNode) {
                    return new ValuePair<>(Boolean.TRUE, null);
                } else {
                    // base the style on a line that starts at this node and ends at the same node
                    // as the given line, if there is one.
                    LineColors defaultStyle = getNodeColors(commitNode, false, true);
                    for (GraphLine lowerLine : commitNode.getLines()) {
                        if (lowerLine.getStartNode() == commitNode && lowerLine.getEndNode() == line.getEndNode()) {
                            // Only the colors the delegate sets are recorded; when several lines
                            // match, the last one's colors win.
                            final StyleCapture capture = new StyleCapture();
                            super.styleLine(lowerLine,
                                Collections.singletonList(commitNode),
                                primaryHover,
                                lineHover,
                                capture);
                            if (capture.captured != null) {
                                defaultStyle = capture.captured;
                            }
                        }
                    }

                    return new ValuePair<>(Boolean.TRUE, defaultStyle);
                }
            }
        }

        return new ValuePair<>(Boolean.FALSE, null);
    }

    @Nullable
    private static FirstParentHighlighter findHighlighter(GraphStyler styler) {
        // Walks the delegate chain, and returns null once it reaches a styler that does not
        // delegate.
        while (!(styler instanceof FirstParentHighlighter)) {
            if (!(styler instanceof DelegatingGraphStyler)) {
                return null;
            }
            styler = ((DelegatingGraphStyler)styler).getDelegate();
        }
        return (FirstParentHighlighter) styler;
    }
}
