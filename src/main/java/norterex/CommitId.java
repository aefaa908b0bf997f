package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The full hash of a commit.
 */
public record CommitId(@NotNull String hash) {
}
