package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the chooser's rows: a conversation's title (a new one is named after its agent),
 * marked when unread, and "More..." for the last row.
 */
final class ConversationContentProvider {

	@NotNull
	private final EntryTable table;
	@NotNull
	private final AgentRunner agentRunner;

	/**
	 * @param services not needed: the agent names come from the runner
	 */
	ConversationContentProvider(@NotNull EntryTable table, @NotNull AppServices services, @NotNull AgentRunner agentRunner) {
		this.table = table;
		this.agentRunner = agentRunner;
	}

	@NotNull
	String getText(@NotNull ConversationEntry entry) {
		if (!(entry instanceof Conversation conversation)) {
			return "More...";
		}
		final String title = conversation.title() != null ? conversation.title()
				: "New " + agentRunner.sessionTitle(conversation.agentType()) + " conversation";
		return conversation.isUnread() ? "\u2022 " + title : title;
	}

	/**
	 * Labels all rows anew.
	 */
	void refresh() {
		table.refreshLabels();
	}
}
