package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An agent conversation offered by the chooser; a conversation without title is a new one. The
 * title is the preview of its prompt: the machine-generated part after "---" hidden, up to the first
 * line break and at most {@code ai.agent.output.compact.promptMaxLength} characters, "..." when shortened.
 */
record Conversation(@NotNull String id, @Nullable String title, @NotNull AgentType agentType, boolean unread)
		implements ConversationEntry {

	Conversation {
		if (title != null) {
			final String prompt = title.split("---", 2)[0].strip();
			final String line = prompt.lines().findFirst().orElse("");
			title = line.substring(0, Math.min(line.length(), new CompactPromptLengthOption().getValue()));
			title = title.length() < prompt.length() ? title + "..." : title;
		}
	}

	@NotNull
	@Override
	public String getId() {
		return id;
	}

	boolean isUnread() {
		return unread;
	}
}
