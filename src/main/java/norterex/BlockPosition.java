package norterex;

/**
 * Where a block is looked for from a line: at it, ending right before it, or starting right
 * after it.
 */
enum BlockPosition {
	at,
	before,
	after
}
