package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

class SelectionMouseListener implements Listener
{
	SelectionMouseListener(CommitSelection selection, RepositoryPane repo, HoverFeedback onChange, Runnable refresh, GraphTableView view)
	{
		this.selection = selection;
		this.repo = repo;
		this.onChange = onChange;
		this.refresh = refresh;
		this.view = view;
	}

	@Override
	public void handleEvent(Event e)
	{
		final GraphNode node = this.findNodeAt(new Point(e.x, e.y));
		final boolean pickRef = node != null && node.isCollapsed();
		final boolean select = this.selection.isSelectable(node, this.repo);

		if (!pickRef && !select && !CommitSelection.isBranchSelectable(node, this.repo))
		{
			this.onChange.setActive(false);
		}
		else
		{
			if (e.type == SWT.MouseMove)
			{
				this.onChange.setActive(true);
			}

			if (e.type == SWT.MouseUp && e.button == 1)
			{
				if (!pickRef && !select)
				{
					final List commits = node.getFoldedCommits();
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
					if (pickRef)
					{
						changed = this.selection.selectionState.expand((GraphNode) Checks.notNull(node));
					}
					else
					{
						changed = this.selection.selectionState.collapse((GraphNode) Checks.notNull(node));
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
	private GraphNode findNodeAt(Point xY)
	{
		final ValuePair pos = this.view.getCellAt(xY.x, xY.y);
		if (pos == null)
		{
			return null;
		}
		else
		{
			final GraphNode node = (GraphNode) pos.first;
			return ((GraphNode) Checks.notNull(node)).getLane() != (Integer) Checks.notNull((Integer) pos.second) ? null : node;
		}
	}

	final CommitSelection selection;
	final RepositoryPane repo;
	final HoverFeedback onChange;
	final Runnable refresh;
	final GraphTableView view;
}
