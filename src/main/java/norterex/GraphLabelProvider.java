/*
 * Caches one styled label per commit row, built from the row's commit info in the head or normal
 * colour, and keeps each one until reset clears them all.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The label text of commit rows, kept until reset.
 */
public final class GraphLabelProvider {
	@NotNull private final LabelStyler styler;
	private final Map<CommitRow, StyledTextSink> labels = new HashMap<>();

	public GraphLabelProvider(@NotNull CommitGraphView view, @NotNull LabelStyler styler) {
		this.styler = styler;
	}

	@NotNull
	public StyledTextSink getLabel(@NotNull CommitRow row) {
		// computeIfAbsent builds the sink only on a row's first lookup, so a row whose head state
		// changes keeps its old colour until reset.
		return labels.computeIfAbsent(row, r -> {
			final StyledTextSink sink = new StyledTextSink();
			CommitGraphView.appendRowLabel(r.getCommit().getCommitInfo(), r.isHead() ? LabelColor.head : LabelColor.normal, styler, sink);
			return sink;
		});
	}

	public void reset() {
		labels.clear();
	}
}
