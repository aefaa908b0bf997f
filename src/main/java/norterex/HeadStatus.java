package norterex;

/**
 * The state of a repository's HEAD.
 */
public enum HeadStatus {
	OK,
	/** No commit yet. */
	EMPTY,
	/** No repository (any more). */
	UNAVAILABLE
}
