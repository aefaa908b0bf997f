package norterex;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the rows of the graph table.
 */
public abstract class RowPainter implements HoverSource {
	public abstract void reset();

	public abstract void setRenderers(@NotNull FilteredRowRenderer renderer, @NotNull GraphRowStyler styler, @NotNull Display display);

	/** @return whether the rows need a repaint */
	public abstract boolean updateHover(@Nullable HoverTarget target);

	public abstract int getRowHeight();

	/**
	 * @param rows all rows, so that lines can run to the neighbours of the row
	 */
	public abstract void paint(@NotNull GC gc, @NotNull List<CommitRow> rows, int index, @NotNull Rectangle bounds, boolean selected);
}
