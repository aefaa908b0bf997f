/*
 * Reads a repository's HEAD with two git calls and turns the output, or a failure, into a status
 * and an optional ref.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What HEAD of a repository is: the branch checked out (or the commit, when detached).
 */
public record HeadState(@NotNull HeadStatus status, @Nullable Ref headRef) {
	@NotNull
	public static HeadState load(@NotNull File repository) {
		try {
			final String branch = CommitGraph.git(repository, "symbolic-ref", "-q", "HEAD").strip();
			final String id = CommitGraph.git(repository, "rev-parse", "-q", "--verify", "HEAD^{commit}").strip();
			// An empty branch output makes the commit id the ref. An empty id gives EMPTY, with a
			// ref that may itself be empty.
			return new HeadState(id.isEmpty() ? HeadStatus.EMPTY : HeadStatus.OK, new Ref(branch.isEmpty() ? id : branch));
		}
		catch (IOException e) {
			// When the calls fail, EMPTY is returned if a .git entry exists in the directory,
			// otherwise UNAVAILABLE, always with a null ref.
			return new HeadState(new File(repository, ".git").exists() ? HeadStatus.EMPTY : HeadStatus.UNAVAILABLE, null);
		}
	}

	@NotNull
	public HeadStatus getStatus() {
		return status;
	}

	@Nullable
	public Ref getHeadRef() {
		return headRef;
	}
}
