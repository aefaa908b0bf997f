package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Cuts conversation lists to the rows a chooser shows.
 */
final class ConversationLists {

	private ConversationLists() {
	}

	/**
	 * @return the first {@code max} entries
	 */
	@NotNull
	static <T> List<T> limit(@NotNull List<T> entries, int max) {
		return entries.size() <= max ? entries : entries.subList(0, max);
	}
}
