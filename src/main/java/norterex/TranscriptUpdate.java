package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The transcript of a conversation to show.
 */
public record TranscriptUpdate(@NotNull TranscriptView view, @NotNull String conversationId) {
}
