package norterex;

/**
 * How a piece of label text is drawn.
 */
public record TextStyle(boolean bold, boolean hint) {
	public static final TextStyle PLAIN = new TextStyle(false, false);
}
