/*
 * Callback told when the commit files list moves to another CommitFilesState.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface CommitFilesStateListener {
	void stateChanged(@NotNull CommitFilesState state);
}
