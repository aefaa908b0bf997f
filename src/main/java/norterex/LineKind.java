package norterex;

/**
 * Which line of a pane is meant.
 */
enum LineKind {
	CARET
}
