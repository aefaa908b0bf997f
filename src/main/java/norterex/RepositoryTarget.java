package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository a view or command works on: its folder, where it has one, and its id.
 */
public record RepositoryTarget(@Nullable Path path, @NotNull String id) {
	@Nullable
	public Path getPath() {
		return path;
	}

	@NotNull
	public String getId() {
		return id;
	}
}
