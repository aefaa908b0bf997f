package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MergeCommitGrayRenderer extends DelegatingGraphStyler {

    private static final boolean mergeGrayEnabled = new MergeGrayProp().getValue();

    private final DefaultLineColors mergeColors;

    private final boolean grayMerges;

    public MergeCommitGrayRenderer(@NotNull BaseGraphStyler renderer, @NotNull GraphSettings prefs) {
        super(renderer);
        mergeColors = new DefaultLineColors(prefs);

        grayMerges = new ScalingCheck(prefs).isActive();
    }

    @Override
    public void styleLine(GraphLine line, List primaryNodes, boolean primaryHover, boolean lineHover, LineStyle style) {
        super.styleLine(line, primaryNodes, primaryHover, lineHover, style);

        final GraphCommit commit = (GraphCommit) line.getOwnerCommit();
        final GraphCommit childCommit = (GraphCommit) line.getEndNode().getCommit();

        if (commit.hasGrayedEdgeTo(childCommit) || commit.hasGrayedEdgeFrom(childCommit)) {
            style.setDimmed(true);
        }

        if (!hasVisibleState(childCommit)) {
            return;
        }

        if (hasVisibleState(commit) && grayMerges) {
            style.setStrong(true);

        } else {
            for (CommitNode primaryNode : (List<CommitNode>) primaryNodes) {
                if (hasVisibleState((GraphCommit) primaryNode.getCommit()) && grayMerges) {
                    style.setStrong(true);

                    break;
                }
            }
        }
    }

    @Override
    @Nullable
    public Color getTextColor(@NotNull CommitNode primaryNode, boolean hover) {
        if (mergeGrayEnabled && isMergeNode(primaryNode)) {
            return mergeColors.getMergeCommitColor();
        }

        return super.getTextColor(primaryNode, hover);
    }

    private static boolean isMergeNode(CommitNode primaryNode) {
        final GraphCommit commit = (GraphCommit) primaryNode.getCommit();

        return commit.getCommitInfo() != null
            && primaryNode.getParentNodes().size() > 1
            && commit.getSyntheticInfo() == null;
    }

    private static boolean hasVisibleState(@NotNull GraphCommit commit) {
        CommitState commitState = commit.getState();
        return commitState != null && commitState != CommitState.NONE;
    }

}
