package norterex;

/**
 * A block of the unified view: its left lines stand at [leftStart, rightStart), its right lines
 * right after them at [rightStart, rightEnd).
 */
final class DiffBlock {

	private final int leftStart;
	private final int rightStart;
	private final int rightEnd;

	DiffBlock(int leftStart, int rightStart, int rightEnd) {
		this.leftStart = leftStart;
		this.rightStart = rightStart;
		this.rightEnd = rightEnd;
	}

	int getLeftStart() {
		return leftStart;
	}

	int getRightStart() {
		return rightStart;
	}

	int getRightEnd() {
		return rightEnd;
	}

	int start(boolean left) {
		return left ? leftStart : rightStart;
	}

	int end(boolean left) {
		return left ? rightStart : rightEnd;
	}
}
