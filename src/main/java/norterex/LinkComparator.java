package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders links of the lane layout by the rows of the nodes they start at: the longest-running
 * link comes first.
 */
public final class LinkComparator implements Comparator<GraphLink> {
	private final GraphModel model;

	public LinkComparator(@NotNull GraphModel model) {
		this.model = model;
	}

	@Override
	public int compare(GraphLink link1, GraphLink link2) {
		return Integer.compare(model.getNode(link1.getChildCommit()).getRow(), model.getNode(link2.getChildCommit()).getRow());
	}
}
