package norterex;

/**
 * Shows a count next to the commit files list.
 */
public interface CommitFilesView {
	void setFileCount(int count);
}
