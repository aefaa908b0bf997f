package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a file is chosen in the commit files list.
 */
@FunctionalInterface
public interface CommitFileListener {
	/**
	 * @param source the diff source whose changes to the file are shown
	 */
	void fileSelected(@NotNull DiffSource source, @NotNull ChangedFile file);
}
