/*
 * Immutable view state of a conversation's runs: toggle and collapseAll each return a new list
 * with a changed collapsed set and leave this one as it was.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The runs of the conversation shown, and which of them are collapsed.
 */
public final class PromptList {

	@NotNull
	private final String conversationId;
	@NotNull
	private final List<PromptEntry> entries;
	@NotNull
	private final Set<String> collapsed;

	PromptList(@NotNull String conversationId, @NotNull List<PromptEntry> entries, @NotNull Set<String> collapsed) {
		this.conversationId = conversationId;
		this.entries = List.copyOf(entries);
		this.collapsed = Set.copyOf(collapsed);
	}

	@NotNull
	public String getConversationId() {
		return conversationId;
	}

	@NotNull
	public List<PromptEntry> getEntries() {
		return entries;
	}

	public boolean isExpanded(@NotNull String sectionId) {
		return !collapsed.contains(sectionId);
	}

	@NotNull
	public PromptList toggle(@NotNull String sectionId) {
		final Set<String> next = new HashSet<>(collapsed);
		// Set.remove returns false when the id was absent, so a single call expands a collapsed
		// section and collapses an expanded one.
		if (!next.remove(sectionId)) {
			next.add(sectionId);
		}
		return new PromptList(conversationId, entries, next);
	}

	@NotNull
	public PromptList collapseAll() {
		final Set<String> next = new HashSet<>(collapsed);
		// Only runs with a header are collapsed; output before the first run, which has a null
		// title, stays expanded.
		entries.stream().filter(entry -> entry.getTitle() != null).forEach(entry -> next.add(entry.getId()));
		return new PromptList(conversationId, entries, next);
	}
}
