package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * The branch marker: a stem with a dot, scaled by the screen's scale factor.
 */
final class BranchBadge {

	private BranchBadge() {
	}

	static int getWidth(int size) {
		return 8 * size;
	}

	/**
	 * Paints the marker centered in the box; a highlighted one is filled, an outlined one hollow.
	 */
	static void paint(int x, int y, int width, int height, int size, @NotNull Color stroke, boolean highlighted, boolean outlined,
	                  @NotNull GC gc) {
		final int dot = 4 * size;
		final int centerX = x + width / 2;
		final int top = y + height / 2 - 4 * size;
		gc.setForeground(stroke);
		gc.setBackground(stroke);
		gc.setLineWidth(size);
		gc.drawLine(centerX, top, centerX, top + 8 * size);
		if (outlined) {
			gc.drawOval(centerX - dot / 2, top + 2 * size, dot, dot);
		}
		else {
			gc.fillOval(centerX - dot / 2, top + 2 * size, dot, dot);
		}
		if (highlighted) {
			gc.drawRectangle(x, top, width - 1, 8 * size);
		}
		gc.setLineWidth(1);
	}
}
