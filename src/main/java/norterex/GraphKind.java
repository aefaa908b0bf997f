package norterex;

/**
 * What a graph shows; the standard graph shows the commits of all refs.
 */
public enum GraphKind {
	STANDARD
}
