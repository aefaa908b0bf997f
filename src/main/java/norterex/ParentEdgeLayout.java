package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ParentEdgeLayout
        extends AbstractEdgeLayout {

    public ParentEdgeLayout(@Nullable CommitGraph e, @NotNull List rows, @NotNull GraphSupport support, @NotNull GraphSettings prefs, boolean showRefs) {
        super(true,
                buildParentEdges(e, rows), support, prefs,
                showRefs,
                () -> new DefaultLineColors(prefs).getInactiveColors(),
                () -> new DefaultLineColors(prefs).getInactiveColors()
        );
    }

    @NotNull
    private static EdgeLayoutModel buildParentEdges(@Nullable CommitGraph e, @NotNull List rows) {
        Set parentEdges = new HashSet<>();
        Set selectedExcluded = new HashSet<>();
        if (e == null) {
            return createLayout(rows, parentEdges, selectedExcluded);
        }

        final Set selectedNodes = new HashSet<>(rows);
        final ConnectedCommits selectedConnector = ConnectedCommits.collect(new HashSet<>(rows), e, false);
        for (GraphCommit commit: (List<GraphCommit>) e.getCommits()) {
            final CommitNode commitNode = commit.getNode();
            if (selectedConnector.contains(commit)) {
                continue;
            }
            selectedExcluded.add(commitNode);

            for (CommitNode parent: (List<CommitNode>) commitNode.getParentNodes()) {
                GraphCommit parentCommit = (GraphCommit) parent.getCommit();
                if (!selectedConnector.contains(parentCommit)
                        || selectedNodes.contains(parentCommit.getCommitInfo())) {
                        parentEdges.add(new ParentEdge(commitNode, parent));
                }
            }
        }

        return createLayout(rows, parentEdges, selectedExcluded);
    }
}
