package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Names the agent thread a transcript belongs to; {@code null} for an agent without threads.
 */
public record TranscriptDescriptor(@Nullable String threadId) {
}
