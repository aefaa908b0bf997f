/*
 * Acts on the node that has focus in the graph view. A collapsible node is collapsed. Otherwise a
 * foldable node with no folded commits has its folded nodes' commits removed from the selection.
 * Either change runs refresh, and any other node is left alone.
 */
package norterex;

class CollapseNodeAction extends ButtonAction
{
	CollapseNodeAction(GraphTableView view, CommitSelection selection, RepositoryPane repo, Runnable refresh)
	{
		this.view = view;
		this.selection = selection;
		this.repo = repo;
		this.refresh = refresh;
	}

	@Override
	protected void execute()
	{
		final GraphNode node = this.view.getFocusedItem();
		if (this.selection.isCollapsible(node, this.repo))
		{
			this.selection.expansion.collapse(Checks.notNull(node));
			this.refresh.run();
		}
		else if (CommitSelection.isFoldable(node, this.repo) && node.getFoldedCommits() == null)
		{
			this.selection.selected.removeAll(GraphNode.toCommits(node.getFoldedNodes()));
			this.refresh.run();
		}

	}

	final GraphTableView view;
	final CommitSelection selection;
	final RepositoryPane repo;
	final Runnable refresh;
}
