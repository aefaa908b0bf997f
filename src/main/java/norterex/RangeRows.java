package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The ref rows of the commits of a range, shown on the row the range is folded into.
 */
public final class RangeRows {
	public final List<RefRow> rows = new ArrayList<>();

	private RangeRows() {
	}

	/**
	 * @param metaRefs whether refs/meta/* are kept unless the options show them anyway
	 */
	@NotNull
	public static RangeRows compute(@NotNull GraphCommit start, @NotNull CommitRange range, @NotNull Repository repository, @NotNull LogGraphOptions options, boolean metaRefs) {
		final RangeRows result = new RangeRows();
		GraphCommit commit = start;
		while (commit != null && !range.getBoundary().containsCommit(commit)) {
			for (NodeRef ref : commit.getNode().getRefs()) {
				if (metaRefs || options.showMetaRefs() || !ref.getRef().getName().startsWith("refs/meta/")) {
					result.rows.add(new RefRow(new GraphRef(ref.getRef()), null));
				}
			}
			commit = commit.getParents().isEmpty() ? null : commit.getParents().getFirst();
		}
		return result;
	}
}
