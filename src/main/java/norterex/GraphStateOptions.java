package norterex;

/**
 * Options of the graph's styler chain.
 */
public record GraphStateOptions(boolean highlightFirstParents) {
	public static final GraphStateOptions DEFAULT = new GraphStateOptions(true);
}
