package norterex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository opened by {@link RepositoryFactory}: between {@link #open} and {@link #close} it
 * resolves ids to commits.
 */
public final class RepositoryHandle {

	@NotNull
	private final Path path;
	@Nullable
	private File topLevel;

	RepositoryHandle(@NotNull Path path) {
		this.path = path;
	}

	/**
	 * @throws DiffException when the path is no Git repository
	 */
	public void open() throws DiffException {
		topLevel = new File(GitCli.run(path.toFile(), "rev-parse", "--show-toplevel").strip());
	}

	/**
	 * @return the commit the id (full or abbreviated hash, ref name) names, null when there is none
	 */
	@Nullable
	public RepositoryObject resolve(@NotNull String id) throws DiffException {
		final byte[] hash = GitCli.tryRun(Checks.notNull(topLevel), "rev-parse", "--verify", "--quiet", "--end-of-options", id + "^{commit}");
		return hash != null ? new RepositoryObject(new CommitId(new String(hash, StandardCharsets.UTF_8).strip())) : null;
	}

	public void close() {
		topLevel = null;
	}
}
