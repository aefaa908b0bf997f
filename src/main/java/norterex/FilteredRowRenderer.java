/*
 * Answers two questions for painting a commit row: which ref rows it shows, taken from the view
 * through the filter, and whether it is drawn highlighted.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Decides what a row shows: the ref rows the filter accepts and whether it is highlighted.
 */
public final class FilteredRowRenderer {
	@NotNull private final CommitGraphView view;
	@NotNull private final CommitRowFilter filter;
	@NotNull private final SelectionPolicy policy;

	public FilteredRowRenderer(@NotNull CommitGraphView view, @NotNull CommitRowFilter filter, @NotNull SelectionPolicy policy) {
		this.view = view;
		this.filter = filter;
		this.policy = policy;
	}

	@NotNull
	public List<RefRow> getRefRows(@NotNull CommitRow row) {
		final GraphData data = view.getGraphData();
		// Without loaded graph data, every row shows no refs.
		return data == null ? List.of() : view.collectVisibleRows(row, filter, data, view.showTags);
	}

	public boolean isHighlighted(@NotNull CommitRow row) {
		// Highlighting needs the HIGHLIGHT policy and the row's commit in the view's highlighted
		// set.
		return policy == SelectionPolicy.HIGHLIGHT && view.highlightedCommits.contains(row.getCommit());
	}
}
