package norterex;

/**
 * The source range of an inner change: start line and column, end line (exclusive) and end
 * column (exclusive).
 */
final class InnerChangeRange {

	final int first;
	final int second;
	final int third;
	final int fourth;

	InnerChangeRange(int first, int second, int third, int fourth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}
}
