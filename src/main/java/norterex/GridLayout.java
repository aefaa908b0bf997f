package norterex;

import org.eclipse.swt.graphics.Point;

public class GridLayout {
	private final int step;
	private final int cellSize;
	private final int offsetX;
	private final int offsetY;
	private final int baseIndex;
	public GridLayout(final GraphNode node, final int n, final int n2, final int n3, final int n4) {
		this(node.getRow(), n, n2, n3, n4);
	}
	public GridLayout(final int baseIndex, final int step, final int cellSize, final int offsetX, final int offsetY) {
		this.baseIndex = baseIndex;
		this.step = step;
		this.cellSize = cellSize;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	public Point positionOf(final int n, final int n2, final RowPosition position) {
		final int n3 = (n - this.baseIndex) * this.step;
		final int offset = position.getOffset();
		// the offset is given in thirds of a row
		final int thirds = this.step * offset / 3;
		final int n4 = this.step * offset % 3;
		int n6 = n3 + thirds;
		if (offset <= 1 && n4 > 0) {
			n6++;
		}
		return new Point(this.offsetX + n2 * this.cellSize + this.cellSize / 2, this.offsetY + n6);
	}
	public int getStep() {
		return this.step;
	}
}
