/*
 * Builds an edge layout from the given rows, with inactive colors from both color suppliers.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ParentEdgeLayout
        extends AbstractEdgeLayout {

    public ParentEdgeLayout(@Nullable CommitGraph graph, @NotNull List<CommitInfo> rows, @NotNull GraphSupport support, @NotNull GraphSettings prefs, boolean showRefs) {
        super(true,
                buildParentEdges(graph, rows), support, prefs,
                showRefs,
                () -> new DefaultLineColors(prefs).getInactiveColors(),
                () -> new DefaultLineColors(prefs).getInactiveColors()
        );
    }

    @NotNull
    private static EdgeLayoutModel buildParentEdges(@Nullable CommitGraph graph, @NotNull List<CommitInfo> rows) {
        Set<ParentEdge> parentEdges = new HashSet<>();
        Set<CommitNode> selectedExcluded = new HashSet<>();
        // Without a graph, the layout gets empty edge and exclusion sets.
        if (graph == null) {
            return createLayout(rows, parentEdges, selectedExcluded);
        }

        // Copying the rows into a set makes the row check below a hash lookup.
        final Set<CommitInfo> selectedCommitInfos = new HashSet<>(rows);
        final ConnectedCommits selectedConnector = ConnectedCommits.collect(new HashSet<>(rows), graph, false);
        for (GraphCommit commit: graph.getCommits()) {
            final CommitNode commitNode = commit.getNode();
            // Skips the commits the connector contains. Every other commit is excluded and keeps
            // edges to parents outside the connector, or to parents whose info is among the rows.
            if (selectedConnector.contains(commit)) {
                continue;
            }
            selectedExcluded.add(commitNode);

            for (CommitNode parent: commitNode.getParentNodes()) {
                GraphCommit parentCommit = (GraphCommit) parent.getCommit();
                if (!selectedConnector.contains(parentCommit)
                        || selectedCommitInfos.contains(parentCommit.getCommitInfo())) {
                        parentEdges.add(new ParentEdge(commitNode, parent));
                }
            }
        }

        return createLayout(rows, parentEdges, selectedExcluded);
    }
}
