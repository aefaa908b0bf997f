/*
 * Holds one release found on disk: its path, version and folder name, fixed at construction and
 * returned unchanged by the getters.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A standalone Codex release folder ({@code <version>-<target>}) and its executable.
 */
final class CodexRelease {

	@NotNull
	private final Path path;
	@NotNull
	private final String version;
	@NotNull
	private final String dirName;

	CodexRelease(@NotNull Path path, @NotNull String version, @NotNull String dirName) {
		this.path = path;
		this.version = version;
		this.dirName = dirName;
	}

	@NotNull
	Path getPath() {
		return path;
	}

	@NotNull
	String getVersion() {
		return version;
	}

	@NotNull
	String getDirName() {
		return dirName;
	}
}
