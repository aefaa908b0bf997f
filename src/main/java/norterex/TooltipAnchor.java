/*
 * Maps a point in the graph widget to its commit row; it gives null when there is no cell at the
 * point or the cell's row is not a commit row.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the commit row a tooltip belongs to.
 */
public final class TooltipAnchor {
	@NotNull private final CommitGraphView view;

	public TooltipAnchor(@NotNull CommitGraphView view) {
		this.view = view;
	}

	@Nullable
	public CommitRow rowAt(int x, int y) {
		final TableCell cell = view.getGraphWidget().getCellAt(x, y);
		return cell != null && cell.row instanceof CommitRow row ? row : null;
	}
}
