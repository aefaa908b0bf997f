/*
 * Adapts CommitGraphView to LogGraphView for stylers such as the first-parent highlighter,
 * forwarding listeners, styler lookup and redraws to the wrapped view; it holds no state of its
 * own.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The History view's graph as the stylers see it.
 */
final class HistoryGraphView implements LogGraphView {
	@NotNull private final CommitGraphView view;

	HistoryGraphView(@NotNull CommitGraphView view) {
		this.view = view;
	}

	@Override
	public void addHoverListener(@NotNull HoverListener listener) {
		view.addHoverListener(listener);
	}

	@Override
	public void addSelectionListener(@NotNull RowSelectionListener listener) {
		view.addSelectionListener(listener);
	}

	@NotNull
	@Override
	public GraphStyler getStyler() {
		return view.getGraphState().styler();
	}

	@Nullable
	@Override
	public GraphCommit getSelectedCommit() {
		final CommitRow row = view.getFirstSelectedCommit();
		// Only the first selected row counts; with no selection the result is null.
		return row != null ? row.getCommit() : null;
	}

	@Override
	public void refresh() {
		view.redrawIfVisible();
	}
}
