package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git work tree that NorteRex shows.
 */
public final class Repository {
	@NotNull private final File directory;

	public Repository(@NotNull File directory) {
		this.directory = directory;
	}

	@NotNull
	public File getDirectory() {
		return directory;
	}

	/** While Git holds the index lock, another Git command changes the repository. */
	public boolean isLocked() {
		try {
			return new File(CommitGraph.git(directory, "rev-parse", "--absolute-git-dir").strip(), "index.lock").exists();
		}
		catch (IOException e) {
			return false;
		}
	}

	/** The full name of the branch checked out, or null when HEAD is detached. */
	@Nullable
	public String getCurrentBranch() {
		try {
			final String name = CommitGraph.git(directory, "symbolic-ref", "-q", "HEAD").strip();
			return name.isEmpty() ? null : name;
		}
		catch (IOException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return directory.getPath();
	}
}
