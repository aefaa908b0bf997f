package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a file is chosen in the commit files list.
 */
@FunctionalInterface
public interface CommitFileListener {
	/**
	 * @param commitIds the commit whose changes to the file are shown, or the older and the newer of
	 *                  two commits
	 */
	void fileSelected(@NotNull Repository repository, @NotNull List<String> commitIds, @NotNull ChangedFile file);
}
