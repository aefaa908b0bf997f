package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A conversation state in memory: its worktree (or repository), its agent or session name, and
 * whether it is the agent's composer.
 */
public record SessionCacheKey(@NotNull Path path, @NotNull String agentName, boolean forced) {
}
