package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
	final Map<Object, List<GraphCommit>> shownParents = new HashMap<>();
	private final Set<Object> marked = new HashSet<>();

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

	/**
	 * The agents graph: the commits of the block the compressor keeps, each linked to the nearest
	 * kept commits its parents lead to, the marker's commits marked, laid out in lanes (marked ones
	 * on the second).
	 */
	@NotNull
	public static GraphModel create(@Nullable GraphCommit head, @Nullable CommitBlock block, @NotNull HeadCommitCompressor compressor, @NotNull AgentCommitMarker marker) {
		final List<GraphCommit> commits = block != null ? block.commits() : List.of();
		final List<GraphCommit> shown = compressor.compress(commits, head);
		final GraphModel model = new GraphModel(shown);
		model.marked.addAll(marker.mark(commits, head));
		final Set<GraphCommit> kept = new HashSet<>(shown);
		for (GraphCommit commit : shown) {
			final Set<GraphCommit> parents = new LinkedHashSet<>();
			for (GraphCommit parent : commit.getParents()) {
				while (parent != null && !kept.contains(parent)) {
					parent = parent.getParents().isEmpty() ? null : parent.getParents().getFirst();
				}
				if (parent != null) {
					parents.add(parent);
				}
			}
			model.shownParents.put(commit, List.copyOf(parents));
		}
		new LaneLayout(model, new IndexResolver() {
			@Override
			public int indexOf(Object commit) {
				return model.isMarked(commit) ? 1 : 0;
			}

			@Override
			public int indexOfBetween(Object commit, Object parent) {
				return model.getParents(commit).indexOf(parent);
			}
		}).layoutLanes(model.getEntries());
		return model;
	}

	/** Whether the commit is one of the selected agent's. */
	public boolean isMarked(@NotNull Object commit) {
		return marked.contains(commit);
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
		return shownParents.getOrDefault(commit, ((GraphCommit) commit).getParents());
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
