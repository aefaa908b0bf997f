/*
 * A button action that expands the focused graph node and refreshes the view. When nothing is
 * focused or the node is already expanded, it instead adds the node's folded commits to the
 * selection, if the node is foldable and has them.
 */
package norterex;

import java.util.List;

class ExpandNodeAction extends ButtonAction
{
	ExpandNodeAction(GraphTableView view, CommitSelection selection, Runnable refresh, RepositoryPane repo)
	{
		this.view = view;
		this.selection = selection;
		this.refresh = refresh;
		this.repo = repo;
	}

	@Override
	protected void execute()
	{
		final GraphNode node = this.view.getFocusedItem();
		// expand returns false for a node that is already expanded, which leads to the fold
		// branch; a null node also takes that branch and is passed to isFoldable.
		if (node == null || !this.selection.expansion.expand(node))
		{
			if (CommitSelection.isFoldable(node, this.repo))
			{
				final List<GraphCommit> commits = node.getFoldedCommits();
				if (commits != null)
				{
					this.selection.selected.addAll(commits);
					this.refresh.run();
				}

			}
		}
		else
		{
			this.refresh.run();
		}
	}

	final GraphTableView view;
	final CommitSelection selection;
	final Runnable refresh;
	final RepositoryPane repo;
}
