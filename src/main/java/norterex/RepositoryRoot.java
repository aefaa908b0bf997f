package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The top-level folder of a repository's work tree.
 */
public record RepositoryRoot(@NotNull Path root) {
}
