package norterex;

/**
 * The kind of a changed range.
 */
enum ChangeType {
	added,
	removed,
	modified,
	moved
}
