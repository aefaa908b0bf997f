package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A selected row of a history-like view.
 */
@FunctionalInterface
public interface HistoryItem {
	/** The row's text, null when it has none. */
	@Nullable
	String getText();
}
