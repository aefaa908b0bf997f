/*
 * Describes one diff input: a required commit, optional sub-diffs and an optional second commit to
 * compare with.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface DiffSource extends DiffSourceProvider {
	@NotNull
	Commit getCommit();

	@Nullable
	List getSubDiffs();

	@Nullable
	Commit getOtherCommit();
}
