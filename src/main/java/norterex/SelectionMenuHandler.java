/*
 * Fills the context menu by passing the view's selected commits, in the view's sorted order, to
 * the commit selection handler.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Fills the graph's context menu for the selected commits.
 */
public final class SelectionMenuHandler {
	@NotNull private final CommitGraphView view;
	@NotNull private final CommitSelectionHandler handler;

	public SelectionMenuHandler(@NotNull CommitGraphView view, @NotNull CommitSelectionHandler handler) {
		this.view = view;
		this.handler = handler;
	}

	public void fill(@NotNull Menu menu) {
		handler.fillMenu(menu, view.getSortedSelectedCommits());
	}
}
