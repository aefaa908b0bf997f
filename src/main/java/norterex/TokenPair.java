package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The two token sequences of a pair of blocks.
 */
interface TokenPair {

	@NotNull
	TokenSequence getLeft();

	@NotNull
	TokenSequence getRight();
}
