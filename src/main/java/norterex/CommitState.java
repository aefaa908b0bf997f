package norterex;

/**
 * A state of a commit that the graph shows.
 */
public enum CommitState {
	NONE,
	/** The commit checked out. */
	HEAD
}
