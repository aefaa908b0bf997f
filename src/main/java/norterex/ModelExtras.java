package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A file to reveal together with a revision.
 */
public record ModelExtras(@NotNull Path path) {
}
