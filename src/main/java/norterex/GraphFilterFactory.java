package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the commit filter for the text of the filter field.
 */
public final class GraphFilterFactory {
	/** @return null for blank text, which filters nothing */
	@Nullable
	public CommitFilter create(@NotNull String text) {
		return text.isBlank() ? null : new CommitFilter(text.strip());
	}
}
