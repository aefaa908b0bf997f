package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which ref rows a commit row shows.
 */
public interface CommitRowFilter {
	/**
	 * @param showTags whether tags are shown
	 */
	boolean accepts(@NotNull RefRow row, @NotNull GraphData data, boolean showTags);
}
