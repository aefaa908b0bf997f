package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lanes the layout prefers for commits.
 */
public interface RowLookup {
	/** The preferred lane of the commit. */
	int indexOf(@NotNull Object commit);

	/** The lane the commit is pinned to, or null. */
	@Nullable
	Integer laneOf(@NotNull Object commit);

	boolean isBranchPoint(@NotNull Object commit);
}
