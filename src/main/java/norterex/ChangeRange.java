package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A changed range of a layout: lines [leftFrom, leftTo) on the left and [rightFrom, rightTo) on
 * the right, with its kind and an optional tooltip.
 */
final class ChangeRange {

	private final int leftFrom;
	private final int leftTo;
	private final int rightFrom;
	private final int rightTo;
	final ChangeType type;
	@Nullable
	final String tooltip;

	ChangeRange(int leftFrom, int leftTo, int rightFrom, int rightTo, @NotNull ChangeType type, @Nullable String tooltip) {
		this.leftFrom = leftFrom;
		this.leftTo = leftTo;
		this.rightFrom = rightFrom;
		this.rightTo = rightTo;
		this.type = type;
		this.tooltip = tooltip;
	}

	boolean contains(@NotNull Side side, int line) {
		return side.isLeft() ? leftFrom <= line && line < leftTo : rightFrom <= line && line < rightTo;
	}
}
