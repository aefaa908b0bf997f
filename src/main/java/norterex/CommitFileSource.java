package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The files of a commit, or (with no id) of the working tree.
 */
public record CommitFileSource(@NotNull CommitInfo commit) implements FileSource {
	@NotNull
	public CommitInfo getCommit() {
		return commit;
	}

	@NotNull
	@Override
	public String getLabel() {
		return commit.getId().isEmpty() ? "the working tree" : commit.getId().substring(0, Math.min(7, commit.getId().length()));
	}
}
