package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders links of the graph layouter by the rows of their parent commits, then of their child
 * commits: the link that ends first comes first.
 */
public final class ItemComparator implements Comparator<GraphLink> {
	private final CommitSource source;

	public ItemComparator(@NotNull CommitSource source) {
		this.source = source;
	}

	@Override
	public int compare(GraphLink link1, GraphLink link2) {
		final int result = Integer.compare(source.getRow(link1.getParentCommit()).getIndex(), source.getRow(link2.getParentCommit()).getIndex());
		return result != 0 ? result : Integer.compare(source.getRow(link1.getChildCommit()).getIndex(), source.getRow(link2.getChildCommit()).getIndex());
	}
}
