package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the graph cell of a row: the lines the lane layout routes through it, coloured by the
 * styler chain, and the commit's node.
 */
public final class GraphCellRenderer {
	/** The width of a lane in pixels. */
	public int getLaneWidth() {
		return CommitGraphView.widthProp.getValue() * CommitGraphView.zoomProp.getValue() / 100;
	}

	public int getWidth(@NotNull List<CommitRow> rows) {
		int lanes = 1;
		for (CommitRow row : rows) {
			lanes = Math.max(lanes, row.getGraphRow().getMaxLane() + 1);
			lanes = Math.max(lanes, row.getGraphRow().getColumn() + 1);
			for (GraphLink link : row.getGraphRow().getActiveLinks()) {
				lanes = Math.max(lanes, link.endColumnFor(row.getGraphRow()) + 1);
			}
		}
		return (CommitGraphView.autoFitProp.getValue() ? lanes : 8) * getLaneWidth() + 4;
	}

	public int xOf(int x, int lane) {
		return x + lane * getLaneWidth() + getLaneWidth() / 2;
	}

	public void paint(@NotNull GC gc, @NotNull GraphStyler styler, @NotNull List<CommitRow> rows, int index, int x, int y, int height, boolean hover) {
		final CommitRow row = rows.get(index);
		final GraphRow here = row.getGraphRow();
		final GraphRow above = index > 0 ? rows.get(index - 1).getGraphRow() : null;
		final GraphRow below = index + 1 < rows.size() ? rows.get(index + 1).getGraphRow() : null;
		final int center = y + height / 2;
		gc.setAntialias(SWT.ON);
		for (GraphLink link : here.getActiveLinks()) {
			final int lane = link.getFromRow() == here ? here.getColumn() : link.endColumnFor(here);
			if (lane < 0) {
				continue;
			}
			final Style style = styleOf(styler, link, hover);
			gc.setForeground(style.color);
			gc.setLineWidth(style.strong ? 2 : 1);
			final int nextLane = below == null ? -1 : link.getToRow() == below ? below.getColumn() : below.getActiveLinks().contains(link) ? link.endColumnFor(below) : -1;
			if (nextLane >= 0) {
				gc.drawLine(xOf(x, lane), center, xOf(x, nextLane), center + height);
			}
			else if (link.getToRow() != here) {
				gc.drawLine(xOf(x, lane), center, xOf(x, lane), center + height / 3);
			}
			if (link.getFromRow() != here && (above == null || !above.getActiveLinks().contains(link))) {
				gc.drawLine(xOf(x, lane), center, xOf(x, lane), center - height / 3);
			}
		}
		final CommitNode node = row.getCommit().getNode();
		final NodeStyle nodeStyle = styler.getNodeStyle(node);
		final int radius = (nodeStyle == NodeStyle.big || nodeStyle == NodeStyle.bigBold ? 5 : 4) * CommitGraphView.zoomProp.getValue() / 100;
		final int cx = xOf(x, here.getColumn());
		gc.setBackground(styler.getNodeColors(node, false, hover).getColor());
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

	private static Style styleOf(GraphStyler styler, GraphLink link, boolean hover) {
		final Style style = new Style();
		final GraphCommit child = (GraphCommit) link.getChildCommit();
		for (GraphLine line : child.getNode().getLines()) {
			if (line.getTargetCommit() == link.getParentCommit() && line.getStartNode() == child.getNode()) {
				styler.styleLine(line, List.of(child.getNode()), hover, false, style);
				break;
			}
		}
		if (style.color == null) {
			style.color = style.colors != null ? style.colors.getColor() : new Color(128, 128, 128);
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
		}

		@Override
		public void setColors(LineColors colors) {
			this.colors = colors;
		}
	}
}
