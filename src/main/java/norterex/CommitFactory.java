package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the rows of the History view from a loaded graph: folds the runs of commits the user
 * folded, keeps the commits the filter matches and lays them out in lanes.
 */
public final class CommitFactory {
	/** A run of at least this many plain commits below a commit can be folded into it. */
	static final int MIN_RUN = 2;
	/** Rows with more ref labels show the first ones until expanded. */
	static final int COLLAPSED_REFS = 2;

	/**
	 * @param folded   the commits folded away
	 * @param expanded the nodes whose ref labels are all shown
	 * @param more     the placeholder of the last row of an incomplete graph
	 * @param branchTypes the Git-Flow branch types of the repository, whose rank orders the lanes
	 */
	@NotNull
	public GraphData create(@NotNull GraphSource source, @Nullable CommitFilter filter, @NotNull Set<?> folded, @NotNull Set<?> expanded, @NotNull RowPlaceholder more, int version,
		@Nullable GitFlowBranchTypes branchTypes) {
		final List<GraphCommit> history = source.getHistory();
		final Map<GraphCommit, Integer> children = new HashMap<>();
		for (GraphCommit commit : history) {
			for (GraphCommit parent : commit.getParents()) {
				children.merge(parent, 1, Integer::sum);
			}
		}
		final Map<GraphCommit, CommitRange> ranges = new HashMap<>();
		final Map<Object, List<GraphCommit>> foldedParents = new HashMap<>();
		final Set<GraphCommit> hidden = new HashSet<>();
		for (GraphCommit commit : history) {
			final List<GraphCommit> run = new ArrayList<>();
			GraphCommit next = commit.getParents().size() == 1 ? commit.getParents().getFirst() : null;
			while (next != null && next.getParents().size() == 1 && children.getOrDefault(next, 0) == 1 && next.getNode().getRefs().isEmpty()
				&& next.getState() != CommitState.HEAD) {
				run.add(next);
				next = next.getParents().getFirst();
			}
			final boolean foldable = run.size() >= MIN_RUN && !hidden.contains(commit);
			final boolean isFolded = foldable && folded.containsAll(run);
			commit.getNode().setFolding(foldable ? run : List.of(), isFolded);
			commit.getNode().setCollapsed(commit.getNode().getRefs().size() > COLLAPSED_REFS && !expanded.contains(commit.getNode()));
			if (isFolded) {
				hidden.addAll(run);
				// the folded node links to the commit below its run
				foldedParents.put(commit, next != null ? List.of(next) : List.of());
				ranges.put(commit, new CommitRange(run.getFirst(), new CommitSet(foldedParents.get(commit))));
			}
		}
		final List<GraphCommit> visible = new ArrayList<>();
		for (GraphCommit commit : history) {
			if (!hidden.contains(commit)) {
				visible.add(commit);
			}
		}
		final List<GraphCommit> shown = filter != null ? filter.apply(visible) : visible;
		final GraphModel model = new GraphModel(shown);
		model.shownParents.putAll(foldedParents);
		if (branchTypes != null) {
			new GitFlowBranchRank(model, branchTypes);
		}
		new GraphLayouter(model, source.getOptions().getLayout().toOptions(), new BranchLanes(source.getGraph(), model), null).layout(model);
		final RepositoryRoot root = new RepositoryRoot(source.getRepository().getDirectory().toPath());
		final List<CommitRow> rows = new ArrayList<>();
		for (GraphLine line : model.getRows()) {
			final GraphRow graphRow = line.getRow();
			final GraphCommit commit = (GraphCommit) graphRow.getCommit();
			commit.getNode().setRow(rows.size());
			commit.getNode().setLane(graphRow.getColumn());
			rows.add(new CommitRow(commit, rows.size(), graphRow, commit.getState() == CommitState.HEAD ? source.getMergeInfo() : null, root, ranges.get(commit),
				!source.isComplete() && rows.size() == model.getRows().size() - 1 ? more : null));
		}
		return new GraphData(source, new RefQuery(filter), rows, version);
	}
}
