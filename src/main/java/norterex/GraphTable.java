package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table of the commit graph: rows of commits, with selection, focus and an empty text.
 */
public interface GraphTable {
	boolean isDisposed();

	@NotNull
	List<CommitRow> getRows();

	@NotNull
	Set<CommitRow> getSelectedRows();

	@Nullable
	CommitRow getFocusedRow();

	/** Where a range selection with Shift started. */
	@Nullable
	CommitRow getAnchorRow();

	void selectRows(boolean reveal, @NotNull List<CommitRow> rows);

	void clear();

	@NotNull
	Display getDisplay();

	void redraw();

	/** Redraws and paints at once. */
	void repaint();

	/** Updates the scroll range and redraws. */
	void refresh();

	/**
	 * @return whether the table had no rows before
	 */
	boolean setRows(@NotNull List<CommitRow> rows, boolean reset, @Nullable ScrollPosition position, @Nullable SelectionRestorer restorer);

	/** An incomplete table says that more commits can be loaded. */
	void setComplete(boolean complete);

	@NotNull
	Control getControl();

	void setAutoScroll(boolean autoScroll);

	void addSelectionCallback(@NotNull SelectionCallback callback);

	void setAccessibleText(@NotNull String name, @NotNull Function<CommitRow, String> rowText);

	void setDoubleClickListener(@NotNull DoubleClickListener listener);

	/** Enter runs the handler. */
	void setDefaultAction(@NotNull DefaultActionHandler handler);

	void setEmptyText(@NotNull Supplier<String> text);

	/** Ctrl+C runs the action. */
	void setCopyAction(@NotNull ButtonAction action);

	void addListener(int type, @NotNull Listener listener);

	@Nullable
	TableCell getCellAt(int x, int y);
}
