package norterex;

/**
 * How {@link LabelFactory} shows a text: {@code DEFAULT_STYLE} in the window's font.
 */
public enum LabelStyle {
	DEFAULT_STYLE
}
