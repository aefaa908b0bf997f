package norterex;

/**
 * The state of a merge in progress.
 */
public enum MergeState {
	NONE,
	CONFLICTS
}
