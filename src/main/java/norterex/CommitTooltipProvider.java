/*
 * Builds a commit row's tooltip text, which starts with the commit id, lists the row's ref short
 * names on a second line and ends with the row label after a blank line. The text comes from the
 * function given to the cache, keyed by the row's commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The tooltip of a commit row: id, refs and the message, cut to log.graph.maxLabelLength.
 */
public final class CommitTooltipProvider {
	@NotNull private final CommitGraphView view;
	@NotNull private final TooltipCache cache;

	public CommitTooltipProvider(@NotNull CommitGraphView view, @NotNull TooltipCache cache) {
		this.view = view;
		this.cache = cache;
	}

	@NotNull
	public String getText(@NotNull CommitRow row) {
		// Without commit info, the first line is the commit's string form.
		return cache.get(row.getCommit(), commit -> {
			final CommitInfo info = commit.getCommitInfo();
			final StringBuilder text = new StringBuilder(info != null ? info.getId() : String.valueOf(commit));
			for (GraphRef ref : row.getRefs()) {
				// The first ref starts a new line; later refs see that newline and are joined with
				// ", ". For example: "abc123\nmain, v1".
				text.append(text.indexOf("\n") < 0 ? "\n" : ", ").append(ref.getShortName());
			}
			final StyledTextSink sink = new StyledTextSink();
			CommitGraphView.appendRowLabelIfNeeded(info, null, new LabelStyler(), true, sink);
			// The label is added only when the sink received text, so a tooltip without one does
			// not end in blank lines.
			if (!sink.getText().isEmpty()) {
				text.append("\n\n").append(sink.getText());
			}
			return text.toString();
		});
	}
}
