package norterex;

/**
 * Kinds of work tree files a status scan can include.
 */
public enum StatusKind {
	/** Untracked files, and tracked files missing from the work tree. */
	untrackedMissing
}
