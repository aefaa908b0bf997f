package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A layer over the graph that draws parent edges in its own colours: the edges of its model, or
 * (if not {@code modelEdges}) all the others.
 */
public abstract class AbstractEdgeLayout {
	private final boolean modelEdges;
	@NotNull private final EdgeLayoutModel model;
	@NotNull private final Supplier<LineColors> colors;
	@NotNull private final Supplier<LineColors> hoverColors;

	/** The painter places the edges; the support, settings and showRefs are not read. */
	protected AbstractEdgeLayout(boolean modelEdges, @NotNull EdgeLayoutModel model, @NotNull GraphSupport support, @NotNull GraphSettings settings,
	                             boolean showRefs, @NotNull Supplier<LineColors> colors, @NotNull Supplier<LineColors> hoverColors) {
		this.modelEdges = modelEdges;
		this.model = model;
		this.colors = colors;
		this.hoverColors = hoverColors;
	}

	@NotNull
	protected static EdgeLayoutModel createLayout(@NotNull List<CommitInfo> rows, @NotNull Set<ParentEdge> edges, @NotNull Set<CommitNode> excludedNodes) {
		return new EdgeLayoutModel(rows, edges, excludedNodes);
	}

	/** The colours this layer draws the edge in; null if it leaves the edge to the graph. */
	@Nullable
	public LineColors getEdgeColors(@NotNull ParentEdge edge, boolean hover) {
		return model.contains(edge) == modelEdges ? (hover ? hoverColors : colors).get() : null;
	}

	/** The colours this layer draws the node in; null if it leaves the node to the graph. */
	@Nullable
	public LineColors getNodeColors(@NotNull CommitNode node, boolean hover) {
		return model.isExcluded(node) ? (hover ? hoverColors : colors).get() : null;
	}
}
