package norterex;

/**
 * How a commit's node is drawn.
 */
public enum NodeStyle {
	normal,
	bold,
	big,
	bigBold
}
