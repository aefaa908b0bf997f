package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The folder a model is made for.
 */
public record ModelSource(@NotNull Path folder) {
	@NotNull
	public Path getRoot() {
		return folder;
	}
}
