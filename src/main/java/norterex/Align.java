package norterex;

/**
 * How a control sits in its cell of a {@link LayoutBuilder}.
 */
public enum Align {
	FILL, BEGIN
}
