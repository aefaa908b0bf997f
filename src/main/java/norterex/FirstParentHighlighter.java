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

    private static final com.syntevo.q.core.prop.IntProperty selectionLineProp = new SelectionLineStrongProp();

    private static final String selectionLineColorText = new SelectionLineColorProp().getValue();
    private static final Color selectionLineColor;
    static {
        Color c = null;
        if (selectionLineColorText != null) {
            try {
                int argb = Integer.parseInt(selectionLineColorText, 16);
                c = new Color(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF);
            } catch (NumberFormatException ignored) {
            }
        }
        selectionLineColor = c;
    }

    private final boolean strongSelectionLine;

    private boolean selectedIsRef;
    @Nullable private GraphCommit selectedCommit;
    @NotNull private Set firstParentCommits = new HashSet<>();
    @Nullable private GraphCommit selectedRefCommit;
    @NotNull private Set refFirstParentCommits = new HashSet<>();
    @Nullable private HoverTarget hoverState;

    public FirstParentHighlighter(@NotNull BaseGraphStyler renderer, @NotNull GraphSettings prefs) {
        super(renderer);

        strongSelectionLine = ScalingCheck.isScaledAtLeast(selectionLineProp.getValue(), prefs);
    }

    public static void install(@NotNull LogGraphView renderer) {
        renderer.addHoverListener(sel -> {
            final FirstParentHighlighter fph = findHighlighter(renderer.getStyler());
            if (fph != null) {
                return fph.updateRefSelection(sel);
            }
            return false;
        });
        renderer.addSelectionListener(() -> {
            final FirstParentHighlighter fph = findHighlighter(renderer.getStyler());
            if (fph != null) {
                if (fph.updateCommitSelection(renderer.getSelectedCommit())) {
                    renderer.refresh();
                }
            }
        });
    }

    @Override
    public void styleLine(GraphLine line, List primaryNodes, boolean primaryHover, boolean lineHover, LineStyle style) {
        super.styleLine(line, primaryNodes, primaryHover, lineHover, style);

        if (refFirstParentCommits.contains(line.getOwnerCommit())) {
            style.setHoverKind(selectedIsRef ? HoverKind.HOVER_ON_REF : HoverKind.HOVER_ON_COMMIT);
        }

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
        if (selectionLineColor != null && firstParentCommits.contains(primaryNode.getCommit())) {
            return LineColors.of(selectionLineColor);
        }

        LineColors color = super.getNodeColors(primaryNode, primaryHover, hover);
        if (refFirstParentCommits.contains(primaryNode.getCommit()) && selectedIsRef) {
            return LineColors.of(color.getAccentColor());
        }
        return color;
    }

    @Override
    @NotNull
    public NodeStyle getNodeStyle(@NotNull CommitNode node) {
        NodeStyle fontWeight = super.getNodeStyle(node);

        if (strongSelectionLine && firstParentCommits.contains(node.getCommit())) {
            if (fontWeight == NodeStyle.normal) {
                return NodeStyle.big;
            } else if (fontWeight == NodeStyle.bold) {
                return NodeStyle.bigBold;
            }
            return fontWeight;
        }

        return fontWeight;
    }

    private boolean updateRefSelection(@Nullable HoverTarget sel) {
        hoverState = sel;

        if (sel != null && sel.getTarget() instanceof GraphCommit) {
            final boolean wasRef = selectedIsRef;
            selectedIsRef = !sel.isOnCommit();
            final GraphCommit refCommit = (GraphCommit)sel.getTarget();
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
    private void addFirstParentChain(GraphCommit startCommit, @NotNull Set firstParent) {
        final List workList = new ArrayList<>();
        workList.add(startCommit);
        while (!workList.isEmpty()) {
            final GraphCommit commit = (GraphCommit) workList.removeFirst();
            if (!firstParent.add(commit)) {
                continue; // already seen.
            }
            final List parents = commit.getParents();
            if (parents.size() >= 1) {
                workList.add(parents.getFirst());
            }
        }
    }

    @NotNull
    private ValuePair<Boolean, LineColors> resolveSelectedLine(@NotNull GraphLine line,
                                                           @NotNull List primaryNodes,
                                                           boolean primaryHover,
                                                           boolean lineHover) {
        final boolean lineInChain = firstParentCommits.contains(line.getTargetCommit());

        for (CommitNode commitNode: (List<CommitNode>) primaryNodes) {
            final GraphCommit node = (GraphCommit) commitNode.getCommit();
            if (firstParentCommits.contains(node) && lineInChain) {
                if (line.getStartNode() == commitNode) {
                    return new ValuePair<>(Boolean.TRUE, null);
                } else {
                    // base the style on a line that starts at this node and ends at the same node
                    // as the given line, if there is one.
                    LineColors defaultStyle = getNodeColors(commitNode, false, true);
                    for (GraphLine lowerLine : (Set<GraphLine>) commitNode.getLines()) {
                        if (lowerLine.getStartNode() == commitNode && lowerLine.getEndNode() == line.getEndNode()) {
                            final StyleCapture sc = new StyleCapture();
                            super.styleLine(lowerLine,
                                Collections.singletonList(commitNode),
                                primaryHover,
                                lineHover,
                                sc);
                            if (sc.captured != null) {
                                defaultStyle = sc.captured;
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
    private static FirstParentHighlighter findHighlighter(GraphStyler r) {
        while (!(r instanceof FirstParentHighlighter)) {
            if (!(r instanceof DelegatingGraphStyler)) {
                return null;
            }
            r = ((DelegatingGraphStyler)r).getDelegate();
        }
        return (FirstParentHighlighter) r;
    }
}
