package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HEAD; its symref names the branch it is on, if any.
 */
public final class HeadRef extends BranchRef {
	public HeadRef(@NotNull String commitId, @Nullable String branch) {
		super("HEAD", commitId, branch);
	}
}
