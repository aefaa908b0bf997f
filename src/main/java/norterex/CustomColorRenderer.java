/*
 * Maps commit graph lines and nodes to colors through a PartialColorizer built over the graph,
 * which supplies per-commit, per-key and per-line colorings. When a query yields nothing, the
 * color provider's default colors are used. Line styling may take a better-ranked coloring from a
 * line derived from the given one at a primary node.
 */
package norterex;

import java.util.List;
import java.util.function.BiFunction;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomColorRenderer
        extends AbstractLineColorizer {

    private final PartialColorizer partialColorizer;

    /**
     * Uses PartialColorizer.defaultColors as the key-to-colors function; the other constructor
     * accepts any mapping.
     */
    public CustomColorRenderer(@Nullable CommitGraph graph, @NotNull LineColorManager manager, @NotNull GraphSettings prefs) {
        this(graph, manager, prefs, (key, nodeColors) -> PartialColorizer.defaultColors(key, nodeColors));
    }

    public CustomColorRenderer(@Nullable CommitGraph graph, @NotNull LineColorManager manager, @NotNull GraphSettings prefs,
            @NotNull BiFunction<ColorKey, NodeColorSet, LineColors> colorizer) {
        super(manager, prefs);
        partialColorizer = new PartialColorizer(prefs, colorizer, false);
        partialColorizer.setGraph(graph);
    }

    @Override
    public void applyLineStyle(GraphLine line, List<CommitNode> primaryNodes, boolean primaryHovered, LineStyle style) {
        final LineColoring coloring = findNearestLine(line, primaryNodes);
        // An uncolored line gets default colors and layer 9999. A colored line keeps its own
        // layer, but still falls back to default colors when its coloring carries none.
        if (coloring == null) {
            style.setColors(colorProvider.getDefaultColors());
            style.setLayer(9999);
        } else {
            style.setColors(coloring.colors != null ? coloring.colors : colorProvider.getDefaultColors());
            // Requires the line's start commit to have at least one parent whenever a coloring was
            // found.
            Checks.assertTrue(((GraphCommit) line.getStartNode().getCommit()).getParents().size() > 0);
            style.setLayer(coloring.layer);
        }
    }

    @Override
    @NotNull
    public LineColors getCommitColors(@NotNull CommitNode node) {
        // A missing coloring and a coloring with null colors both lead to the default colors.
        LineColors colors = NullSafe.map(partialColorizer.getCommitColoring((GraphCommit) node.getCommit()), coloring -> coloring.colors);
        if (colors != null) {
            return colors;
        }
        return colorProvider.getDefaultColors();
    }

    @Override
    @Nullable
    public Color getKeyColor(@NotNull LineKey key, @Nullable LineKey fallback, boolean primaryHovered) {
        return LineColors.pickColor(partialColorizer.getLineColors(key, fallback), primaryHovered);
    }

    @Nullable
    public Color commitColor(@NotNull ColorKey key) {
        return LineColors.toColor(partialColorizer.getKeyColors(key));
    }

    /**
     * Starts from the line's own coloring. At every primary node other than the line's start node,
     * it checks lines that start there, end at the same node and derive from this line, and the
     * lowest rank wins. Returns null only when no coloring exists at all.
     */
    @Nullable
    private static LineColoring findNearestLine(GraphLine line, List<CommitNode> primaryNodes) {
        LineColoring found;
        final GraphNode endNode = line.getEndNode();
        LineColoring color = line.getColoringRef().get();
        for (CommitNode primary : primaryNodes) {
            if (primary == line.getStartNode()) {
                continue;
            }
            for (GraphLine candidateLine : primary.getLines()) {
                if (candidateLine.getStartNode() == primary
                        && candidateLine.getEndNode() == endNode
                        && candidateLine.getSourceLine() == line) {
                    found = candidateLine.getColoringRef().get();
                    // Example: own rank 3, candidate rank 1 replaces it; a candidate of rank 3
                    // does not, so ties keep the earlier coloring.
                    if (found != null && (color == null || found.getRank() < color.getRank())) {
                        color = found;
                    }
                }
            }
        }
        return color;
    }

}
