package norterex;

/**
 * The pane whose coordinates an apply's source range is given in.
 */
enum ApplyTarget {
	left,
	right,
	unified;

	static ApplyTarget forSide(boolean left) {
		return left ? ApplyTarget.left : right;
	}
}
