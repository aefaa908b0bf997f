/*
 * Wraps a path inside the agent storage: open checks that the base folder exists before resolving,
 * while resolve and ensureDirectory build and create deeper folders with no check.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A folder of the agent storage.
 */
public final class StorageDirectory {

	@NotNull
	private final Path root;

	private StorageDirectory(@NotNull Path root) {
		this.root = root;
	}

	/**
	 * @throws IOException when the base folder does not exist
	 */
	@NotNull
	public static StorageDirectory open(@NotNull Path base, @NotNull RelativePath path) throws IOException {
		// Only the base is checked; the resolved folder may not exist until ensureDirectory
		// creates it together with its parents.
		if (!Files.isDirectory(base)) {
			throw new IOException("Agent storage folder does not exist: " + base);
		}
		return new StorageDirectory(RelativePath.resolve(base, path));
	}

	@NotNull
	public StorageDirectory resolve(@NotNull RelativePath path) {
		return new StorageDirectory(RelativePath.resolve(root, path));
	}

	public void ensureDirectory() throws IOException {
		Files.createDirectories(root);
	}

	@NotNull
	public Path getRoot() {
		return root;
	}
}
