package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A stretch of lines that belong together on the two sides: [leftStart, leftEnd) and
 * [rightStart, rightEnd); the active one is the compared block.
 */
final class AlignmentEntry {

	private final int leftStart;
	private final int leftEnd;
	private final int rightStart;
	private final int rightEnd;
	private final boolean active;

	AlignmentEntry(int leftStart, int leftEnd, int rightStart, int rightEnd, boolean active) {
		this.leftStart = leftStart;
		this.leftEnd = leftEnd;
		this.rightStart = rightStart;
		this.rightEnd = rightEnd;
		this.active = active;
	}

	boolean isActive() {
		return active;
	}

	int getStart(@NotNull Side side) {
		return side.isLeft() ? leftStart : rightStart;
	}

	int getEnd(@NotNull Side side) {
		return side.isLeft() ? leftEnd : rightEnd;
	}
}
