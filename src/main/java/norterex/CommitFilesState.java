package norterex;

/**
 * What the commit files list shows.
 */
public enum CommitFilesState {
	/** No files: no commit, or more than two, is selected. */
	EMPTY
}
