package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git ref: its full name (e.g. {@code refs/heads/develop}) and the commit it points to.
 */
public class GitRef {
	@NotNull private final String name;
	@NotNull private final String commitId;
	@Nullable private final String symref;

	/**
	 * @param symref the full name of the ref a symbolic ref points to, else null
	 */
	public GitRef(@NotNull String name, @NotNull String commitId, @Nullable String symref) {
		this.name = name;
		this.commitId = commitId;
		this.symref = symref;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	public String getCommitId() {
		return commitId;
	}

	@Nullable
	public String getSymref() {
		return symref;
	}

	@Override
	public String toString() {
		return name;
	}
}
