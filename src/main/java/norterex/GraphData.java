package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows of the History view for one query on a loaded graph.
 */
public final class GraphData {
	@NotNull private final GraphSource context;
	@NotNull private final RefQuery query;
	@NotNull private final List<CommitRow> rows;
	private final int version;

	public GraphData(@NotNull GraphSource context, @NotNull RefQuery query, @NotNull List<CommitRow> rows, int version) {
		this.context = context;
		this.query = query;
		this.rows = rows;
		this.version = version;
	}

	@NotNull
	public GraphSource getContext() {
		return context;
	}

	/** No row although there are commits: the filter matches none. */
	public boolean isFilteredEmpty() {
		return rows.isEmpty() && query.getFilter() != null && !context.getHistory().isEmpty();
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	public int getVersion() {
		return version;
	}

	@NotNull
	public List<CommitRow> getRows() {
		return rows;
	}

	public boolean isComplete() {
		return context.isComplete();
	}

	@NotNull
	public RefQuery getQuery() {
		return query;
	}

	/** The query selects the refs that match its filter. */
	@Nullable
	public RefQuery getRefSelectionFactory() {
		return query;
	}
}
