package norterex;

/**
 * The kinds of lines of the rendered agent output that carry a {@link LineInfo}.
 */
public final class LineTypes {

	/**
	 * The header line of a run: its prompt; it collapses and expands the run.
	 */
	public static final int PROMPT = 1;
	/**
	 * The animated line of a run in progress.
	 */
	public static final int STATUS = 2;

	private LineTypes() {
	}

	/**
	 * @return whether a screen reader reads the line's text (an animation it does not)
	 */
	public static boolean isReadable(int type) {
		return type == PROMPT;
	}
}
