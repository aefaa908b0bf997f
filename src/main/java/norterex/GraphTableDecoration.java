package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * Paints below the last row of an incomplete graph that more commits can be loaded.
 */
public final class GraphTableDecoration {
	public void paint(@NotNull GC gc, @NotNull GraphTableControl table, @NotNull Rectangle belowRows) {
		if (!table.isComplete() && !table.getRows().isEmpty()) {
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.drawString("More commits: Load More Commits in the context menu", belowRows.x + 6, belowRows.y + 3, true);
		}
	}
}
