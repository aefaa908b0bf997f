package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A layer over the graph that draws parent edges in its own colours: the edges of its model, or
 * (if not {@code modelEdges}) all the others.
 */
public abstract class AbstractEdgeLayout {
	private final boolean modelEdges;
	@NotNull private final EdgeLayoutModel model;
	@NotNull private final GraphSupport support;
	@NotNull private final GraphSettings settings;
	private final boolean showRefs;
	@NotNull private final Supplier<LineColors> colors;
	@NotNull private final Supplier<LineColors> hoverColors;

	protected AbstractEdgeLayout(boolean modelEdges, @NotNull EdgeLayoutModel model, @NotNull GraphSupport support, @NotNull GraphSettings settings,
	                             boolean showRefs, @NotNull Supplier<LineColors> colors, @NotNull Supplier<LineColors> hoverColors) {
		this.modelEdges = modelEdges;
		this.model = model;
		this.support = support;
		this.settings = settings;
		this.showRefs = showRefs;
		this.colors = colors;
		this.hoverColors = hoverColors;
	}

	@NotNull
	protected static EdgeLayoutModel createLayout(@NotNull List rows, @NotNull Set edges, @NotNull Set excludedNodes) {
		return new EdgeLayoutModel(rows, edges, excludedNodes);
	}

	/** The colours this layer draws the edge in; null if it leaves the edge to the graph. */
	@Nullable
	public LineColors getEdgeColors(@NotNull ParentEdge edge, boolean hover) {
		return model.contains(edge) == modelEdges ? (hover ? hoverColors : colors).get() : null;
	}

	/** Whether the node is drawn in this layer's colours, with its ref labels if they are shown. */
	public boolean isNodeCovered(@NotNull CommitNode node) {
		return model.isExcluded(node);
	}

	public boolean isShowRefs() {
		return showRefs;
	}

	/** Where the edge is drawn: from below the child's node to above the parent's node. */
	@NotNull
	public Point[] getEdgeLine(@NotNull ParentEdge edge) {
		final GridLayout grid = support.getGrid();
		return new Point[] {
			grid.positionOf(edge.child().getRow(), edge.child().getLane(), RowPosition.START),
			grid.positionOf(edge.parent().getRow(), edge.parent().getLane(), RowPosition.END)
		};
	}

	/** Edges are drawn strong on displays scaled by twice or more. */
	public boolean isStrong() {
		return new ScalingCheck(settings).isActive();
	}
}
