package norterex;

/**
 * How a character of a comparison is highlighted.
 */
enum HighlightType {
	NONE,
	CHANGED
}
