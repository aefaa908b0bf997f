package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the History view: a commit, its place in the lane layout and its refs.
 */
public final class CommitRow {
	@NotNull private final GraphCommit commit;
	private final int rowIndex;
	@NotNull private final GraphRow graphRow;
	@NotNull private final List<GraphRef> refs = new ArrayList<>();
	@NotNull private final List<RefRow> refRows = new ArrayList<>();
	@Nullable private final MergeInfo mergeInfo;
	@NotNull private final RepositoryRoot root;
	@Nullable private final CommitRange range;
	@Nullable private final RowPlaceholder placeholder;
	@NotNull private final RowLayout layout = new RowLayout();

	/**
	 * @param range       the commits folded into this row, if any
	 * @param placeholder stands for the commits below the last row that are not loaded yet
	 */
	public CommitRow(@NotNull GraphCommit commit, int rowIndex, @NotNull GraphRow graphRow, @Nullable MergeInfo mergeInfo, @NotNull RepositoryRoot root, @Nullable CommitRange range,
		@Nullable RowPlaceholder placeholder) {
		this.placeholder = placeholder;
		this.commit = commit;
		this.rowIndex = rowIndex;
		this.graphRow = graphRow;
		this.mergeInfo = mergeInfo;
		this.root = root;
		this.range = range;
		for (NodeRef ref : commit.getNode().getRefs()) {
			final GraphRef graphRef = new GraphRef(ref.getRef());
			refs.add(graphRef);
			refRows.add(new RefRow(graphRef, ref.getRef().getSymref() != null ? new RefId(ref.getRef().getSymref()) : null));
		}
	}

	@NotNull
	public GraphCommit getCommit() {
		return commit;
	}

	@Nullable
	public CommitRange getRange() {
		return range;
	}

	/** The first commit folded into this row. */
	@Nullable
	public GraphCommit getRangeStart() {
		return range != null ? range.getStart() : null;
	}

	@NotNull
	public List<RefRow> getRefRows() {
		return refRows;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	@NotNull
	public GraphRow getGraphRow() {
		return graphRow;
	}

	@NotNull
	public String getAccessibleText() {
		final CommitInfo info = commit.getCommitInfo();
		final StringBuilder text = new StringBuilder(info != null ? info.getSummary() : String.valueOf(commit));
		for (GraphRef ref : refs) {
			text.append(", ").append(ref.getShortName());
		}
		return text.toString();
	}

	@Nullable
	public RowPlaceholder getPlaceholder() {
		return placeholder;
	}

	/** The first local branch at this commit. */
	@Nullable
	public BranchInfo getBranch() {
		for (GraphRef ref : refs) {
			if (ref.getKind().equals("branch")) {
				return new BranchInfo(ref.getRef().getName());
			}
		}
		return null;
	}

	@NotNull
	public RepositoryRoot getRoot() {
		return root;
	}

	/** Where the ref labels were painted last. */
	@NotNull
	public RowLayout getLayout() {
		return layout;
	}

	@NotNull
	public List<GraphRef> getRefs() {
		return refs;
	}

	@Nullable
	public MergeInfo getMergeInfo() {
		return mergeInfo;
	}

	public boolean isHead() {
		return commit.getState() == CommitState.HEAD;
	}

	@Override
	public String toString() {
		return commit.toString();
	}
}
