/*
 * Enter acts on the first selected commit: its commit, branch and root go to the double-click
 * handler, with null as the second argument; with no selection nothing happens.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Enter on the graph: the double-click action on the focused commit.
 */
public final class DefaultActionHandler {
	@NotNull private final CommitGraphView view;
	@NotNull private final CommitDoubleClickHandler handler;

	public DefaultActionHandler(@NotNull CommitGraphView view, @NotNull CommitDoubleClickHandler handler) {
		this.view = view;
		this.handler = handler;
	}

	public void run() {
		final CommitRow row = view.getFirstSelectedCommit();
		if (row != null) {
			handler.notifyDoubleClick(row.getCommit(), null, row.getBranch(), row.getRoot());
		}
	}
}
