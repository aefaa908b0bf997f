package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branch ref: a remote branch, or the base of a local branch and HEAD.
 */
public class BranchRef extends GitRef {
	public BranchRef(@NotNull String name, @NotNull String commitId, @Nullable String symref) {
		super(name, commitId, symref);
	}
}
