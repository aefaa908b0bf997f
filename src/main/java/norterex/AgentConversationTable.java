package norterex;

import org.jetbrains.annotations.NotNull;

class AgentConversationTable extends AccessibleTable {
    final AgentConversationPopup popup;

    AgentConversationTable(AgentConversationPopup popup, String text, EntryTable list) {
        this.popup = popup;
        super(text, list);
    }

    @Override
    protected @NotNull String getLabel(final @NotNull ConversationEntry element) {
        final String label =
                (element instanceof Conversation conversation && conversation.isUnread() ? "Unread, " : "")
                + popup.contentProvider.getText(element);
        return label;
    }
}
