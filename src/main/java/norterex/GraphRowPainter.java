/*
 * Paints one row of the commit table from left to right along a running x: first the graph cell
 * through the cell renderer, then rounded ref labels, then the styled commit label. It paints
 * nothing until setRenderers has supplied the filtered row renderer and the row styler. A
 * selection listener on the view rebuilds the parent edge layout whenever the selection changes,
 * and paint hands that layout to the cell renderer. The graph width is measured once per rows list
 * and cleared by reset, together with the hover state set by updateHover.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints a commit row: the graph cell, the ref labels and the commit's label.
 */
public final class GraphRowPainter extends RowPainter {
	@NotNull private final CommitGraphView view;
	@NotNull private final GraphCellRenderer cellRenderer;
	@NotNull private final GraphResources resources;
	@NotNull private final GraphLabelProvider labels;
	@Nullable private FilteredRowRenderer renderer;
	@Nullable private GraphRowStyler rowStyler;
	@Nullable private HoverTarget hover;
	@Nullable private List<CommitRow> indexed;
	/** While commits are selected: the edges not connected to them in the inactive colours. */
	@Nullable private AbstractEdgeLayout edges;
	private int graphWidth;

	public GraphRowPainter(@NotNull CommitGraphView view, @NotNull GraphCellRenderer cellRenderer, @NotNull GraphResources resources, @NotNull Composite parent, @NotNull GraphLabelProvider labels, @NotNull LabelStyler styler) {
		this.view = view;
		this.cellRenderer = cellRenderer;
		this.resources = resources;
		this.labels = labels;
		// Collects the commit info of every selected row. With nothing selected or no graph data,
		// edges becomes null and cells are painted without it; otherwise a new layout is built
		// from the current row height and lane width.
		view.addSelectionListener(() -> {
			final List<CommitInfo> selected = new ArrayList<>();
			for (CommitRow row : view.getSelectedCommits()) {
				selected.add(row.getCommit().getCommitInfo());
			}
			final GraphData data = view.getGraphData();
			edges = selected.isEmpty() || data == null ? null : new ParentEdgeLayout(data.getContext().getGraph(), selected,
				new GraphSupport(new GridLayout(0, getRowHeight(), cellRenderer.getLaneWidth(), 0, 0)), view.graphSettings, !CommitGraphView.hideRefsProp.getValue());
		});
	}

	@Override
	public void reset() {
		hover = null;
		indexed = null;
		graphWidth = 0;
	}

	@Override
	public void setRenderers(@NotNull FilteredRowRenderer renderer, @NotNull GraphRowStyler styler, @NotNull Display display) {
		this.renderer = renderer;
		this.rowStyler = styler;
	}

	@Override
	public boolean updateHover(@Nullable HoverTarget target) {
		// Compares only the hovered commits, so moving between the ref labels and the rest of the
		// same commit's row reports no change and needs no repaint.
		final boolean changed = !Objects.equals(target != null ? target.getTarget() : null, hover != null ? hover.getTarget() : null);
		hover = target;
		return changed;
	}

	@Override
	public int getRowHeight() {
		// The configured height is scaled by the zoom percent with integer division: height 20 at
		// zoom 150 gives 30, and at zoom 115 gives 23.
		return CommitGraphView.heightProp.getValue() * CommitGraphView.zoomProp.getValue() / 100;
	}

	/** The width of the graph column of the rows last painted. */
	public int getGraphWidth() {
		return graphWidth;
	}

	/** Whether the row gets the highlight background. */
	public boolean isHighlighted(@NotNull CommitRow row) {
		return renderer != null && renderer.isHighlighted(row);
	}

	@Nullable
	@Override
	public HoverTarget findTarget(@NotNull CommitRow row, int x) {
		// A position over a ref label's item gives a target flagged false, and anywhere else in
		// the row a target flagged true; both carry the row's commit.
		for (RowItem item : row.getLayout().getItemsAt(x)) {
			if (item.getData() instanceof GraphRef) {
				return new HoverTarget(row.getCommit(), false);
			}
		}
		return new HoverTarget(row.getCommit(), true);
	}

	@Override
	public void paint(@NotNull GC gc, @NotNull List<CommitRow> rows, int index, @NotNull Rectangle bounds, boolean selected) {
		if (renderer == null || rowStyler == null) {
			return;
		}
		// This is an identity check, so painting many rows of the same list measures the graph
		// width once; with the graph hidden the width is 0 and no cell is painted.
		if (rows != indexed) {
			indexed = rows;
			graphWidth = CommitGraphView.showGraphProp.getValue() ? cellRenderer.getWidth(rows) : 0;
		}
		final CommitRow row = rows.get(index);
		final boolean hovered = hover != null && hover.getTarget() == row.getCommit();
		if (graphWidth > 0) {
			cellRenderer.paint(gc, rowStyler.getStyler(), edges, rows, index, bounds.x, bounds.y, bounds.height, hover != null ? hover.getTarget() : null);
		}
		int x = bounds.x + graphWidth + 4;
		// The layout is refilled with one item per painted ref label, and findTarget later
		// hit-tests those items.
		row.getLayout().clear();
		final List<RefRow> refRows = renderer.getRefRows(row);
		final boolean collapsed = row.getCommit().getNode().isCollapsed();
		int shown = 0;
		for (RefRow refRow : refRows) {
			// In a collapsed row, the refs after the first COLLAPSED_REFS become one "+n" label: 5
			// refs with a limit of 2 paint two labels and "+3". That label gets no layout item, so
			// it is not a ref hover target.
			if (collapsed && shown == CommitFactory.COLLAPSED_REFS) {
				x = paintLabel(gc, "+" + (refRows.size() - shown), resources.getRefColor("other"), false, x, bounds);
				break;
			}
			final GraphRef ref = refRow.getRef();
			final int start = x;
			x = paintLabel(gc, refRow.getName(), resources.getRefColor(ref.getKind()), view.isRefSelected(ref), x, bounds);
			row.getLayout().add(new RowItem(start, x - start, ref));
			shown++;
		}
		final Color textColor = rowStyler.getTextColor(row, hovered);
		for (ValuePair<String, TextStyle> piece : labels.getLabel(row).getPieces()) {
			gc.setFont(resources.getFont(piece.second.bold()));
			// The colour is chosen in this order: selection text, dark gray for hint pieces, the
			// styler's colour, then the list foreground.
			gc.setForeground(selected ? gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT)
				: piece.second.hint() ? gc.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY)
				: textColor != null ? textColor : gc.getDevice().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			final Point extent = gc.textExtent(piece.first);
			gc.drawString(piece.first, x, bounds.y + (bounds.height - extent.y) / 2, true);
			x += extent.x;
		}
		// Restores the normal font after any bold pieces.
		gc.setFont(resources.getFont(false));
	}

	/**
	 * Draws a rounded box 8 pixels wider and 2 taller than the text, with a 2-pixel border for a
	 * selected ref. It returns x past the box plus a 4-pixel gap, so text 30 wide at x 100 returns
	 * 142.
	 */
	private int paintLabel(GC gc, String text, Color background, boolean selectedRef, int x, Rectangle bounds) {
		gc.setFont(resources.getFont(selectedRef));
		final Point extent = gc.textExtent(text);
		final int top = bounds.y + (bounds.height - extent.y) / 2 - 1;
		gc.setBackground(background);
		gc.fillRoundRectangle(x, top, extent.x + 8, extent.y + 2, 6, 6);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.setLineWidth(selectedRef ? 2 : 1);
		gc.drawRoundRectangle(x, top, extent.x + 8, extent.y + 2, 6, 6);
		// Resets the line width so that later drawing with this GC is not thickened.
		gc.setLineWidth(1);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
		gc.drawString(text, x + 4, top + 1, true);
		return x + extent.x + 12;
	}
}
