/*
 * Gives assistive technology a label for each popup row: the popup's display text, prefixed with
 * "Unread, " only for conversations marked unread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AgentConversationTable extends AccessibleTable {
    final AgentConversationPopup popup;

    AgentConversationTable(AgentConversationPopup popup, String name, EntryTable table) {
        this.popup = popup;
        super(name, table);
    }

    @Override
    protected @NotNull String getLabel(final @NotNull ConversationEntry element) {
        return (element instanceof Conversation conversation && conversation.isUnread() ? "Unread, " : "")
                + popup.contentProvider.getText(element);
    }
}
