package norterex;

/**
 * The mark of text cut short.
 */
public final class Ellipsis {
	public static final String TEXT = "\u2026";

	private Ellipsis() {
	}
}
