/*
 * Converts a row, lane and position within the row into a pixel point, with rows counted from a
 * base index, each row step pixels tall and each lane cellSize pixels wide.
 */
package norterex;

import org.eclipse.swt.graphics.Point;

public class GridLayout {
	private final int step;
	private final int cellSize;
	private final int offsetX;
	private final int offsetY;
	private final int baseIndex;
	public GridLayout(final GraphNode node, final int step, final int cellSize, final int offsetX, final int offsetY) {
		this(node.getRow(), step, cellSize, offsetX, offsetY);
	}
	public GridLayout(final int baseIndex, final int step, final int cellSize, final int offsetX, final int offsetY) {
		this.baseIndex = baseIndex;
		this.step = step;
		this.cellSize = cellSize;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	public Point positionOf(final int row, final int lane, final RowPosition position) {
		final int rowTop = (row - this.baseIndex) * this.step;
		final int offset = position.getOffset();
		// the offset is given in thirds of a row
		final int thirds = this.step * offset / 3;
		// The remainder rounds the first third up: with step 10, offset 1 gives 10/3 = 3 remainder
		// 1, so y is rowTop + 4, while offset 2 gives rowTop + 6 unchanged.
		final int remainder = this.step * offset % 3;
		int y = rowTop + thirds;
		if (offset <= 1 && remainder > 0) {
			y++;
		}
		// The x value is the horizontal centre of the lane's cell.
		return new Point(this.offsetX + lane * this.cellSize + this.cellSize / 2, this.offsetY + y);
	}
	public int getStep() {
		return this.step;
	}
}
