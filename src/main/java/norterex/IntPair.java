package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Two ints, for example the token count and the token weight of a block.
 */
record IntPair(int first, int second) {

	boolean isAtLeast(@NotNull IntPair other) {
		return first >= other.first && second >= other.second;
	}
}
