package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether a candidate file is the program looked for.
 */
@FunctionalInterface
public interface PathValidator {

	boolean isValid(@NotNull Path path) throws IOException;
}
