package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph table as seen by node handling: nodes and lanes instead of rows.
 */
public final class GraphTableView {
	@NotNull private final GraphTableControl table;

	public GraphTableView(@NotNull GraphTableControl table) {
		this.table = table;
	}

	public void addListener(int type, @NotNull Listener listener) {
		table.addListener(type, listener);
	}

	@NotNull
	public Control getControl() {
		return table.getControl();
	}

	/** The node of the focused row. */
	@Nullable
	public GraphNode getFocusedItem() {
		final CommitRow row = table.getFocusedRow();
		return row != null ? row.getCommit().getNode() : null;
	}

	/** The node of the row at y and the lane at x; null below the rows or right of the graph. */
	@Nullable
	public ValuePair<GraphNode, Integer> getCellAt(int x, int y) {
		final TableCell cell = table.getCellAt(x, y);
		return cell != null && cell.lane >= 0 && cell.row instanceof CommitRow row ? new ValuePair<>(row.getCommit().getNode(), cell.lane) : null;
	}
}
