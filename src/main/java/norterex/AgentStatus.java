package norterex;

/**
 * The state of a repository's HEAD.
 */
public enum AgentStatus {
	OK,
	/** No commit yet. */
	EMPTY,
	/** No repository (any more). */
	UNAVAILABLE
}
