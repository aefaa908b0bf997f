package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Splits the blocks of a diff that may have been moved out of their modified blocks.
 */
interface MoveFilter {

	@NotNull
	DiffBlocks filterMovedBlocks(@NotNull DiffBlocks diffBlocks, @NotNull ProgressMonitor monitor) throws CancelledException;
}
