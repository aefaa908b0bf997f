package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Git ref: its full name (e.g. {@code refs/heads/develop}) and the commit it points to.
 */
public final class GitRef {
	@NotNull private final String name;
	@NotNull private final String commitId;

	public GitRef(@NotNull String name, @NotNull String commitId) {
		this.name = name;
		this.commitId = commitId;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	public String getCommitId() {
		return commitId;
	}

	@Override
	public String toString() {
		return name;
	}
}
