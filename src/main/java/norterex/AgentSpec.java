package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Where a new conversation is launched: a ref, else a commit, else nothing named.
 */
public record AgentSpec(@Nullable CommitId commit, @Nullable RefId ref) {
}
