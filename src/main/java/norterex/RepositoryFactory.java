package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens repositories with the git command line; {@link OpenMode#READ} is the only mode, as the
 * handles only look objects up.
 */
public final class RepositoryFactory {

	@NotNull
	public RepositoryHandle create(@NotNull Path repository, @NotNull OpenMode mode) throws DiffException {
		return new RepositoryHandle(repository);
	}
}
