package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The last row of a chooser that cannot show all conversations.
 */
final class MoreEntry implements ConversationEntry {

	static final MoreEntry INSTANCE = new MoreEntry();

	private MoreEntry() {
	}

	@NotNull
	@Override
	public String getId() {
		return "more";
	}
}
