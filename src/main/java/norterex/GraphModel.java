package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits to lay out, in topological order: one line and one entry per commit, the rows laid
 * out so far, and the attributes that rank and filter the nodes.
 */
public final class GraphModel implements CommitSource, NodeAttributeOwner {
	private final List<GraphLine> lines = new ArrayList<>();
	private final List<GraphEntry> entries = new ArrayList<>();
	private final List<GraphLine> rows = new ArrayList<>();
	private final Map<Object, GraphRow> rowByCommit = new HashMap<>();
	private final List<NodeAttribute> attributes = new ArrayList<>();

	/**
	 * @param commits the commits to show, children before parents; their parents outside the list
	 *                get hidden rows. Their nodes drop the links of an earlier lane layout.
	 */
	public GraphModel(@NotNull List<GraphCommit> commits) {
		for (GraphCommit commit : commits) {
			commit.getNode().getLinks().clear();
			final GraphRow row = new GraphRow(commit, false);
			rowByCommit.put(commit, row);
			lines.add(new GraphLine(row));
			entries.add(new GraphEntry(commit.getNode()));
		}
	}

	@NotNull
	public List<GraphLine> getLines() {
		return lines;
	}

	@NotNull
	public List<GraphEntry> getEntries() {
		return entries;
	}

	/** The lines laid out so far. */
	@NotNull
	public List<GraphLine> getRows() {
		return rows;
	}

	public void addRow(@NotNull GraphLine line) {
		rows.add(line);
	}

	@NotNull
	@Override
	public List getParents(@NotNull Object commit) {
		return ((GraphCommit) commit).getParents();
	}

	@NotNull
	public GraphNode getNode(@NotNull Object commit) {
		return ((GraphCommit) commit).getNode();
	}

	@NotNull
	@Override
	public GraphRow getRow(@NotNull Object commit) {
		return rowByCommit.computeIfAbsent(commit, c -> new GraphRow(c, true));
	}

	@Nullable
	@Override
	public Long getTimestamp(@NotNull Object commit) {
		final CommitInfo info = ((GraphCommit) commit).getCommitInfo();
		return info != null ? info.getTimestamp() : null;
	}

	@Override
	public void addAttribute(@NotNull NodeAttribute attribute) {
		attributes.add(attribute);
	}

	/** The node's rank by the attributes: the lowest they give, or null. */
	@Nullable
	public Integer rankOf(@NotNull GraphNode node) {
		Integer rank = null;
		for (NodeAttribute attribute : attributes) {
			final Integer r = attribute.rankOf(node);
			if (r != null && (rank == null || r < rank)) {
				rank = r;
			}
		}
		return rank;
	}
}
