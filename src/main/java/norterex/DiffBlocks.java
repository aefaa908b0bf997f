package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The blocks of a diff as token sequences: the modified blocks as pairs, and the blocks that stand
 * on one side only.
 */
final class DiffBlocks {

	private final List<BlockPair> pairs;
	private final BlockSide leftSide;
	private final BlockSide rightSide;

	DiffBlocks(@NotNull List<BlockPair> pairs, @NotNull BlockSide leftSide, @NotNull BlockSide rightSide) {
		this.pairs = pairs;
		this.leftSide = leftSide;
		this.rightSide = rightSide;
	}

	@NotNull
	List<BlockPair> getPairs() {
		return pairs;
	}

	@NotNull
	BlockSide getLeftSide() {
		return leftSide;
	}

	@NotNull
	BlockSide getRightSide() {
		return rightSide;
	}

	@NotNull
	DiffBlocks copyWith(@NotNull BlockSide left, @NotNull BlockSide right, @NotNull List<BlockPair> remaining) {
		return new DiffBlocks(remaining, left, right);
	}

	/**
	 * The one-sided blocks of one side.
	 */
	static final class BlockSide {

		final List<TokenSequence> blocks;

		BlockSide(@NotNull List<TokenSequence> blocks) {
			this.blocks = blocks;
		}

		/**
		 * @return this side with the given blocks added
		 */
		@NotNull
		BlockSide withBlocks(@NotNull List<TokenSequence> added) {
			final List<TokenSequence> all = new ArrayList<>(blocks);
			all.addAll(added);
			return new BlockSide(all);
		}
	}
}
