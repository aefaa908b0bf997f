package norterex;

/**
 * Whether the rows of the highlighted commits get a highlight background.
 */
public enum SelectionPolicy {
	PLAIN,
	HIGHLIGHT
}
