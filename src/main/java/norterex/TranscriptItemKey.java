package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What the header of a run shows.
 */
public record TranscriptItemKey(@Nullable String title, @Nullable String subtitle, @Nullable String model, @Nullable String reasoningEffort,
                                long startedAt, long finishedAt) {
}
