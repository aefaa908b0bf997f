package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Remembers the keys of the last reported selection, so a rebuilt row with the same key is no change.
 */
final class SelectionTracker {

	@NotNull
	private List<ItemKey> keys = List.of();

	/**
	 * @return whether the selection differs from the last one
	 */
	boolean update(@NotNull List<SessionItem> selection) {
		final List<ItemKey> newKeys = selection.stream().map(SessionItem::getKey).toList();
		if (newKeys.equals(keys)) {
			return false;
		}
		keys = newKeys;
		return true;
	}

	void reset(@NotNull List<SessionItem> selection) {
		keys = selection.stream().map(SessionItem::getKey).toList();
	}
}
