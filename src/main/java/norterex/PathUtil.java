/*
 * Turns a path into an absolute string with redundant name elements such as "." and ".." removed.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class PathUtil {

	private PathUtil() {
	}

	@NotNull
	public static String toPathString(@NotNull Path path) {
		return path.toAbsolutePath().normalize().toString();
	}
}
