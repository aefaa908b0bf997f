package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A block of a two-way diff in the lines of each side: [start, end) on the left and on the right.
 */
final class SideBlock {

	private final int leftStart;
	private final int leftEnd;
	private final int rightStart;
	private final int rightEnd;

	SideBlock(int leftStart, int leftEnd, int rightStart, int rightEnd) {
		this.leftStart = leftStart;
		this.leftEnd = leftEnd;
		this.rightStart = rightStart;
		this.rightEnd = rightEnd;
	}

	int getStart(@NotNull Side side) {
		return side.isLeft() ? leftStart : rightStart;
	}

	int getEnd(@NotNull Side side) {
		return side.isLeft() ? leftEnd : rightEnd;
	}

	int getLineCount(@NotNull Side side) {
		return getEnd(side) - getStart(side);
	}

	boolean contains(@NotNull Side side, int line) {
		return getStart(side) <= line && line < getEnd(side);
	}

	@NotNull
	ChangeType getChangeType() {
		return leftStart == leftEnd ? ChangeType.added : rightStart == rightEnd ? ChangeType.removed : ChangeType.modified;
	}

	@Override
	public String toString() {
		return "[" + leftStart + "," + leftEnd + ")->[" + rightStart + "," + rightEnd + ")";
	}
}
