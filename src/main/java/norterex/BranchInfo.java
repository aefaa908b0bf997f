package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The local branch of a commit row.
 */
public record BranchInfo(@NotNull String name) {
}
