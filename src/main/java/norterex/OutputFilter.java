package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drops or rewrites the lines of an agent's output before they are shown; {@code null} drops the line.
 */
@FunctionalInterface
public interface OutputFilter {

	OutputFilter DEFAULT = item -> item;

	@Nullable
	TranscriptItem filter(@NotNull TranscriptItem item);
}
