package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the graph cell of a row at the points of a {@link GridLayout}: the links of the rows as the
 * lane layout routes them, coloured by the styler chain or the edge layer, and the commit's node.
 */
public final class GraphCellRenderer {
	/** The links of the rows: for each row's node, the nodes of the parents it links to. */
	@NotNull private LinkIndex links = new LinkIndex();

	/** The width of a lane in pixels. */
	public int getLaneWidth() {
		return CommitGraphView.widthProp.getValue() * CommitGraphView.zoomProp.getValue() / 100;
	}

	/** Indexes the links of the rows; returns the width of their graph. */
	public int getWidth(@NotNull List<CommitRow> rows) {
		links = new LinkIndex();
		int lanes = 1;
		for (CommitRow row : rows) {
			lanes = Math.max(lanes, row.getGraphRow().getMaxLane() + 1);
			lanes = Math.max(lanes, row.getGraphRow().getColumn() + 1);
			for (GraphLink link : row.getGraphRow().getActiveLinks()) {
				lanes = Math.max(lanes, link.endColumnFor(row.getGraphRow()) + 1);
				if (link.getFromRow() == row.getGraphRow()) {
					links.addLink(row.getCommit().getNode(), ((GraphCommit) link.getParentCommit()).getNode());
				}
			}
		}
		return (CommitGraphView.autoFitProp.getValue() ? lanes : 8) * getLaneWidth() + 4;
	}

	/**
	 * @param edges   the edge layer while commits are selected
	 * @param hovered the commit hovered over
	 */
	public void paint(@NotNull GC gc, @NotNull GraphStyler styler, @Nullable AbstractEdgeLayout edges, @NotNull List<CommitRow> rows, int index, int x, int y, int height,
	                  @Nullable Object hovered) {
		final CommitNode node = rows.get(index).getCommit().getNode();
		final GridLayout grid = new GridLayout(node, height, getLaneWidth(), x, y);
		gc.setAntialias(SWT.ON);
		// the links of the row's node; the first row painted also paints those of the rows above
		for (int row = y > 0 ? index : 0; row <= index; row++) {
			final GraphRow from = rows.get(row).getGraphRow();
			for (CommitNode parent : (List<CommitNode>) links.linksInRange(row, row)) {
				for (GraphLink link : from.getActiveLinks()) {
					if (link.getFromRow() == from && link.getParentCommit() == parent.getCommit()) {
						paintLink(gc, grid, styleOf(styler, edges, rows.get(row).getCommit().getNode(), parent, hovered == from.getCommit()), link, rows.size());
					}
				}
			}
		}
		final NodeStyle nodeStyle = styler.getNodeStyle(node);
		final int radius = (nodeStyle == NodeStyle.big || nodeStyle == NodeStyle.bigBold ? 5 : 4) * CommitGraphView.zoomProp.getValue() / 100;
		final Point top = grid.positionOf(index, node.getLane(), RowPosition.END);
		final int cx = top.x;
		final int center = (top.y + grid.positionOf(index, node.getLane(), RowPosition.START).y) / 2;
		final LineColors covered = edges != null ? edges.getNodeColors(node, hovered == node.getCommit()) : null;
		gc.setBackground((covered != null ? covered : styler.getNodeColors(node, false, hovered == node.getCommit())).getColor());
		gc.fillOval(cx - radius, center - radius, 2 * radius, 2 * radius);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
		gc.setLineWidth(nodeStyle == NodeStyle.bold || nodeStyle == NodeStyle.bigBold ? 2 : 1);
		gc.drawOval(cx - radius, center - radius, 2 * radius, 2 * radius);
		if (node.isFoldable() && node.getFoldedCommits() == null) {
			// a folded run: a second ring
			gc.drawOval(cx - radius - 2, center - radius - 2, 2 * radius + 4, 2 * radius + 4);
		}
		gc.setLineWidth(1);
	}

	/**
	 * Paints the link from below its child's node along the lanes of the rows it passes to above its
	 * parent's node; where it is hidden, it ends in short lines.
	 */
	private static void paintLink(GC gc, GridLayout grid, Style style, GraphLink link, int rowCount) {
		gc.setForeground(style.color);
		gc.setLineWidth(style.strong || style.hoverKind != null ? 2 : 1);
		final GraphRow to = link.getToRow();
		Point from = grid.positionOf(link.getFromRow().getIndex(), link.getFromRow().getColumn(), RowPosition.START);
		for (int row = link.getFromRow().getIndex() + 1; row < (to.isHidden() ? rowCount : to.getIndex() + 1); row++) {
			final LinkPoint point = link.pointAt(row);
			if (point == null) {
				if (from != null) {
					gc.drawLine(from.x, from.y, from.x, from.y + grid.getStep() / 3);
				}
				from = null;
				continue;
			}
			final Point top = grid.positionOf(row, point.getLane(), RowPosition.TOP);
			final Point end = grid.positionOf(row, point.getLane(), row == to.getIndex() ? RowPosition.END : RowPosition.START);
			final Point start = from != null ? from : new Point(top.x, top.y - grid.getStep() / 3);
			gc.drawPolyline(new int[] {start.x, start.y, top.x, top.y, end.x, end.y});
			from = end;
		}
	}

	private static Style styleOf(GraphStyler styler, @Nullable AbstractEdgeLayout edges, CommitNode child, CommitNode parent, boolean hover) {
		final Style style = new Style();
		for (GraphLine line : child.getLines()) {
			if (line.getStartNode() == child && (line.getEndNode() == parent || child.getFoldedNodes().contains(line.getEndNode()))) {
				styler.styleLine(line, List.of(child), hover, false, style);
				break;
			}
		}
		final LineColors layer = edges != null ? edges.getEdgeColors(new ParentEdge(child, parent), hover) : null;
		if (layer != null) {
			style.color = layer.getColor();
		}
		else if (style.color == null) {
			style.color = style.colors == null ? new Color(128, 128, 128) : style.hoverKind == HoverKind.HOVER_ON_REF ? style.colors.getAccentColor() : style.colors.getColor();
		}
		if (style.dimmed) {
			style.color = new Color((style.color.getRed() + 510) / 3, (style.color.getGreen() + 510) / 3, (style.color.getBlue() + 510) / 3);
		}
		return style;
	}

	private static final class Style implements LineStyle {
		@Nullable Color color;
		@Nullable LineColors colors;
		boolean strong;
		boolean dimmed;
		int layer;
		@Nullable HoverKind hoverKind;

		@Override
		public void setColor(Color color) {
			this.color = color;
		}

		@Override
		public void setStrong(boolean strong) {
			this.strong = strong;
		}

		@Override
		public void setDimmed(boolean dimmed) {
			this.dimmed = dimmed;
		}

		@Override
		public int getLayer() {
			return layer;
		}

		@Override
		public void setLayer(int layer) {
			this.layer = layer;
		}

		@Override
		public void setHoverKind(HoverKind kind) {
			hoverKind = kind;
		}

		@Override
		public void setColors(LineColors colors) {
			this.colors = colors;
		}
	}
}
