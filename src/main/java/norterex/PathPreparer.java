/*
 * Functional interface that turns a path and repository id into a prepared `Path`.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface PathPreparer {
  @NotNull Path prepare(final @NotNull Path path, final @NotNull String repoId) throws IOException;
}
