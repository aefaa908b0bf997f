package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses the transcript lines to keep.
 */
@FunctionalInterface
public interface EntryFilter {

	boolean accept(@NotNull TranscriptItem item);
}
