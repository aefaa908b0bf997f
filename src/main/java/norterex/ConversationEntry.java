package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the conversation chooser.
 */
interface ConversationEntry {

	@NotNull
	String getId();
}
