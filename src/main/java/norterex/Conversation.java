package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An agent conversation offered by the chooser; a conversation without title is a new one.
 */
record Conversation(@NotNull String id, @Nullable String title, @NotNull AgentType agentType, boolean unread)
		implements ConversationEntry {

	@NotNull
	@Override
	public String getId() {
		return id;
	}

	boolean isUnread() {
		return unread;
	}
}
