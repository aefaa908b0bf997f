package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The selection of a view: its focused item, if any.
 */
public record HistorySelection(@Nullable HistoryItem item) {
	@Nullable
	public HistoryItem getItem() {
		return item;
	}
}
