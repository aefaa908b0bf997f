package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the modified-block analysis: the least token count and weight of a moved block.
 */
final class ModifiedBlockSettings {

	private final IntPair minSize;

	ModifiedBlockSettings(@NotNull IntPair minSize) {
		this.minSize = minSize;
	}

	@NotNull
	IntPair getMinSize() {
		return minSize;
	}
}
