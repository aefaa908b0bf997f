/*
 * Makes the graph table a drag source that offers the selected commits' ids as text, one per line,
 * plus an optional extra transfer.
 */
package norterex;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drags the selected commits as their ids, one a line.
 */
public final class SelectionDragSupport {
	private SelectionDragSupport() {
	}

	/**
	 * @param extra another transfer offered besides the text, if any
	 */
	public static void install(@NotNull GraphTable table, int operations, @NotNull CommitSelectionHandler handler, @Nullable Transfer extra,
		@NotNull Supplier<GraphState> state) {
		final DragSource source = new DragSource(table.getControl(), operations);
		// Text is always the first transfer; extra is appended only when given.
		source.setTransfer(extra != null ? new Transfer[] {TextTransfer.getInstance(), extra} : new Transfer[] {TextTransfer.getInstance()});
		source.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				// A drag does not start when no row is selected.
				event.doit = !table.getSelectedRows().isEmpty();
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				final List<CommitRow> rows = List.copyOf(table.getSelectedRows());
				// A row whose commit has no commit info gives an empty line, so the line count
				// still equals the number of selected rows; three rows with the middle one lacking
				// info give an id, an empty line, then an id.
				event.data = rows.stream().map(row -> row.getCommit().getCommitInfo() != null ? row.getCommit().getCommitInfo().getId() : "")
					.collect(Collectors.joining("\n"));
			}
		});
	}
}
