package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Everything about a run except its lines: who owns it, its header, settings and state, and how its
 * lines are read.
 */
public record TranscriptRecord(@Nullable Object owner, @NotNull TranscriptItemKey key, @Nullable String model, @Nullable String serviceTier,
                               @Nullable String reasoningEffort, @NotNull AgentType agentType, @NotNull SessionRunState status,
                               @Nullable Path worktree, @Nullable String branch, @Nullable String errorMessage,
                               @NotNull ConversionResult conversion, boolean live) {
}
