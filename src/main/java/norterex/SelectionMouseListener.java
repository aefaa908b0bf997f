/*
 * Handles mouse moves and clicks over the graph view for a CommitSelection. Each event finds the
 * node under the pointer. A move turns hover feedback on or off depending on whether that node can
 * be expanded, collapsed or folded. A left-button release expands or collapses the node, or else
 * adds or removes its folded commits in the selection, and then runs the refresh callback.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

class SelectionMouseListener implements Listener
{
	SelectionMouseListener(CommitSelection selection, RepositoryPane repo, HoverFeedback hoverFeedback, Runnable refresh, GraphTableView view)
	{
		this.selection = selection;
		this.repo = repo;
		this.hoverFeedback = hoverFeedback;
		this.refresh = refresh;
		this.view = view;
	}

	@Override
	public void handleEvent(Event e)
	{
		final GraphNode node = this.findNodeAt(new Point(e.x, e.y));
		final boolean expand = node != null && node.isCollapsed();
		final boolean collapse = this.selection.isCollapsible(node, this.repo);

		// A null node makes all three checks false, so the dereferences of node in the else branch
		// never see null.
		if (!expand && !collapse && !CommitSelection.isFoldable(node, this.repo))
		{
			this.hoverFeedback.setActive(false);
		}
		else
		{
			if (e.type == SWT.MouseMove)
			{
				this.hoverFeedback.setActive(true);
			}

			if (e.type == SWT.MouseUp && e.button == 1)
			{
				if (!expand && !collapse)
				{
					// Non-null folded commits are added to the selection; null means the commits
					// of the folded nodes are removed instead.
					final List<GraphCommit> commits = node.getFoldedCommits();
					if (commits != null)
					{
						this.selection.selected.addAll(commits);
					}
					else
					{
						this.selection.selected.removeAll(GraphNode.toCommits(node.getFoldedNodes()));
					}

					this.refresh.run();
				}
				else
				{
					boolean changed;
					if (expand)
					{
						changed = this.selection.expansion.expand(Checks.notNull(node));
					}
					else
					{
						changed = this.selection.expansion.collapse(Checks.notNull(node));
					}

					if (changed)
					{
						this.refresh.run();
					}
				}
			}
		}
	}

	@Nullable
	private GraphNode findNodeAt(Point point)
	{
		final ValuePair<GraphNode, Integer> cell = this.view.getCellAt(point.x, point.y);
		if (cell == null)
		{
			return null;
		}
		else
		{
			final GraphNode node = cell.first;
			// A hit inside a row but off the node's own lane counts as no node, e.g. a click on
			// lane 2 of a row whose node sits in lane 0.
			return Checks.notNull(node).getLane() != Checks.notNull(cell.second) ? null : node;
		}
	}

	final CommitSelection selection;
	final RepositoryPane repo;
	final HoverFeedback hoverFeedback;
	final Runnable refresh;
	final GraphTableView view;
}
