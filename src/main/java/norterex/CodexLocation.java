package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Where a valid Codex executable was found.
 */
final class CodexLocation {

	@NotNull
	private final Path path;

	CodexLocation(@NotNull Path path) {
		this.path = path;
	}

	@NotNull
	Path getPath() {
		return path;
	}
}
