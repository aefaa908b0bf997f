package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * An icon painted in front of a row's text.
 */
interface PaintableIcon {

	/**
	 * @param rowHeight the height of the row, the icon is centered in it
	 */
	void paint(int x, int y, int rowHeight, @NotNull GC gc);

	int getWidth();

	int getHeight();
}
