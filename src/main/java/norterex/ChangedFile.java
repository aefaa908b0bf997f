package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file changed between two commits: the status letter (A, M, D, R, C, T), the path and, for a
 * rename or copy, the old path.
 */
public record ChangedFile(@NotNull String status, @NotNull String path, @Nullable String oldPath) {
}
