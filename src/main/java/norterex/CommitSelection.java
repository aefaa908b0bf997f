/*
 * Holds the Log's selected commits and node expansion state, and wires them into a graph table
 * view. create registers one mouse listener for both moves and clicks, and binds the left and
 * right arrow keys to collapse and expand actions. Those collaborators change the package-visible
 * selected and expansion fields directly and then run the refresh callback. Collapsing and folding
 * are offered only while the pane has a repository that is not locked.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitSelection
{
	public static CommitSelection create(@NotNull RepositoryPane repo, @NotNull HoverFeedback onChange, @NotNull Runnable refresh)
	{
		// Must run on the UI thread, because it registers SWT listeners and key bindings on the
		// view.
		Checks.assertUiThread();
		final GraphTableView view = repo.getGraphView();

		final CommitSelection selection = new CommitSelection();

		final Listener selectionListener = new SelectionMouseListener(selection, repo, onChange, refresh, view);
		view.addListener( SWT.MouseUp, selectionListener);
		view.addListener( SWT.MouseMove, selectionListener);

		KeyBindings.bind( new CollapseNodeAction( view, selection, repo, refresh ), KeyStrokes.create(0, SWT.ARROW_LEFT), view.getControl());
		KeyBindings.bind( new ExpandNodeAction( view, selection, refresh, repo ), KeyStrokes.create(0, SWT.ARROW_RIGHT), view.getControl());

		return selection;
	}

	private CommitSelection() { }

	public Set<GraphCommit> getSelected()
	{
		// Read-only view, not a snapshot: it reflects later changes made to the selection.
		return Collections.unmodifiableSet(selected);
	}

	@NotNull
	public Set<GraphNode> getExpandedNodes()
	{
		return expansion.getExpanded();
	}

	public boolean isSelectionOf( @NotNull Set commits)
	{
		return expansion.getExpanded().equals(commits);
	}

	public void clearSelection()
	{
		selected.clear();
		expansion.clear();
	}

	final boolean isCollapsible( @Nullable GraphNode node, @NotNull RepositoryPane repo)
	{
		if ( node != null && expansion.isExpanded(node) )
		{
			final Repository repository = repo.getRepository();
			return repository != null && !repository.isLocked();
		}

		return false;
	}

	static boolean isFoldable( @Nullable GraphNode node, @NotNull RepositoryPane repo)
	{
		if ( node != null && node.isFoldable() )
		{
			final Repository repository = repo.getRepository();
			return repository != null && !repository.isLocked();
		}

		return false;
	}

	final Set<GraphCommit> selected = new HashSet<>();
	final ExpansionState expansion = new ExpansionState();
}
