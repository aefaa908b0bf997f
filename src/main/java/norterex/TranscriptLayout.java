package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits a transcript into its runs: each starts at a header entry ("## prompt (model, effort)",
 * "- running" while it runs); the entries after it are the agent's messages.
 */
public final class TranscriptLayout {

	private static final String HEADER = "## ";
	private static final String RUNNING = " - running";

	private TranscriptLayout() {
	}

	/**
	 * @return the runs of the transcript, collapsed as in the previous layout of the same conversation
	 */
	@NotNull
	public static PromptList update(@NotNull TranscriptUpdate update, @Nullable PromptList previous) {
		final List<PromptEntry> entries = new ArrayList<>();
		String title = null;
		List<String> messages = new ArrayList<>();
		for (String entry : update.view().getEntries()) {
			if (entry.startsWith(HEADER)) {
				if (title != null || !messages.isEmpty()) {
					entries.add(entry(entries.size(), title, messages));
				}
				title = entry.substring(HEADER.length());
				messages = new ArrayList<>();
			}
			else {
				messages.add(entry);
			}
		}
		if (title != null || !messages.isEmpty()) {
			entries.add(entry(entries.size(), title, messages));
		}
		final boolean same = previous != null && previous.getConversationId().equals(update.conversationId());
		final Set<String> collapsed = new java.util.HashSet<>();
		final int limit = new AgentAutoCollapseLimitProp().getValue();
		for (PromptEntry entry : entries) {
			// the running run collapses when its output grows beyond the limit, once: the user may expand it again
			if (same && !previous.isExpanded(entry.getId()) || limit > 0 && entry.getState() == RunState.IN_PROGRESS && lines(entry) > limit
			    && !(same && previous.getEntries().stream().anyMatch(old -> old.getId().equals(entry.getId()) && lines(old) > limit))) {
				collapsed.add(entry.getId());
			}
		}
		return new PromptList(update.conversationId(), entries, collapsed);
	}

	private static int lines(@NotNull PromptEntry entry) {
		return String.join("\n\n", entry.getMessages()).split("\n", -1).length;
	}

	@NotNull
	private static PromptEntry entry(int index, @Nullable String header, @NotNull List<String> messages) {
		String title = header;
		RunState state = RunState.FINISHED;
		if (title != null && title.endsWith(RUNNING)) {
			title = title.substring(0, title.length() - RUNNING.length());
			state = RunState.IN_PROGRESS;
		}
		String markdown = title != null ? title : "";
		// the model and effort the run had follow the prompt in parentheses
		final int settings = markdown.lastIndexOf(" (");
		if (settings > 0 && markdown.endsWith(")")) {
			markdown = markdown.substring(0, settings);
		}
		return new PromptEntry("run-" + index, title, markdown, state, messages);
	}
}
