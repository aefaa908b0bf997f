package norterex;

/**
 * Which side a line of the unified view shows: only the left, only the right, or both (an
 * unchanged line).
 */
enum LineSide {
	left,
	right,
	both
}
