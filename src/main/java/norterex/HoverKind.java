package norterex;

/**
 * What the mouse hovers over when a line is highlighted.
 */
public enum HoverKind {
	HOVER_ON_REF,
	HOVER_ON_COMMIT
}
