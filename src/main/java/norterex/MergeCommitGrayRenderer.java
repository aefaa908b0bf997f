/*
 * Adjusts the delegate's line and text styling. Lines on edges the commit marks as grayed are
 * dimmed. Lines into a commit with a visible state become strong on scaled displays. Merge commit
 * text may use a separate color.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MergeCommitGrayRenderer extends DelegatingGraphStyler {

    private static final boolean mergeGrayEnabled = new MergeGrayProp().getValue();

    private final DefaultLineColors mergeColors;

    private final boolean scaledUp;

    public MergeCommitGrayRenderer(@NotNull BaseGraphStyler delegate, @NotNull GraphSettings settings) {
        super(delegate);
        mergeColors = new DefaultLineColors(settings);

        scaledUp = new ScalingCheck(settings).isActive();
    }

    @Override
    public void styleLine(GraphLine line, List<CommitNode> primaryNodes, boolean primaryHover, boolean lineHover, LineStyle style) {
        super.styleLine(line, primaryNodes, primaryHover, lineHover, style);

        final GraphCommit commit = (GraphCommit) line.getOwnerCommit();
        final GraphCommit parentCommit = (GraphCommit) line.getEndNode().getCommit();

        // Checks both directions between the owner commit and the line's end commit.
        if (commit.hasGrayedEdgeTo(parentCommit) || commit.hasGrayedEdgeFrom(parentCommit)) {
            style.setDimmed(true);
        }

        if (!hasVisibleState(parentCommit)) {
            return;
        }

        // Strong needs a visible state on the end commit and on the owner or some primary node,
        // and only while scaling is active.
        if (hasVisibleState(commit) && scaledUp) {
            style.setStrong(true);

        } else {
            for (CommitNode primaryNode : primaryNodes) {
                if (hasVisibleState((GraphCommit) primaryNode.getCommit()) && scaledUp) {
                    style.setStrong(true);

                    break;
                }
            }
        }
    }

    @Override
    @Nullable
    public Color getTextColor(@NotNull CommitNode node, boolean hover) {
        if (mergeGrayEnabled && isMergeNode(node)) {
            return mergeColors.getMergeCommitColor();
        }

        return super.getTextColor(node, hover);
    }

    /**
     * A merge node has commit info, more than one parent node and no synthetic info.
     */
    private static boolean isMergeNode(CommitNode node) {
        final GraphCommit commit = (GraphCommit) node.getCommit();

        return commit.getCommitInfo() != null
            && node.getParentNodes().size() > 1
            && commit.getSyntheticInfo() == null;
    }

    private static boolean hasVisibleState(@NotNull GraphCommit commit) {
        CommitState commitState = commit.getState();
        // Null and NONE both count as no visible state.
        return commitState != null && commitState != CommitState.NONE;
    }

}
