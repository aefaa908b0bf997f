package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The files of a commit.
 */
public record CommitFileSource(@NotNull CommitInfo commit) implements FileSource {
	@NotNull
	public CommitInfo getCommit() {
		return commit;
	}

	@NotNull
	@Override
	public String getLabel() {
		return commit.getId().substring(0, Math.min(7, commit.getId().length()));
	}
}
