package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Told when a commit row is double-clicked or Enter is pressed on it.
 */
@FunctionalInterface
public interface CommitDoubleClickHandler {
	/**
	 * @param refRow the ref row under the mouse, if any
	 * @param branch the commit's local branch, if any
	 */
	void notifyDoubleClick(@Nullable GraphCommit commit, @Nullable RefRowInfo refRow, @Nullable BranchInfo branch, @Nullable RepositoryRoot root);
}
