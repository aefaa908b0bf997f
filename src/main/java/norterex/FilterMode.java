package norterex;

/**
 * What a node filter does with the nodes its predicate matches.
 */
public enum FilterMode {
	/** Drops them. */
	DEFAULT,
	/** Keeps only them. */
	KEEP
}
