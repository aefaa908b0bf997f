package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Told when a file is chosen in the commit files list.
 */
@FunctionalInterface
public interface CommitFileListener {
	/**
	 * @param source the diff source whose changes to the file are shown; both are null when no file is chosen
	 */
	void fileSelected(@Nullable DiffSource source, @Nullable ChangedFile file);
}
