package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The left and the right side of one modified block, as token sequences.
 */
final class BlockPair implements TokenPair {

	private final TokenSequence left;
	private final TokenSequence right;

	BlockPair(@NotNull TokenSequence left, @NotNull TokenSequence right) {
		this.left = left;
		this.right = right;
	}

	@Override
	@NotNull
	public TokenSequence getLeft() {
		return left;
	}

	@Override
	@NotNull
	public TokenSequence getRight() {
		return right;
	}
}
