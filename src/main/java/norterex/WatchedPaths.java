package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The changes seen while a work tree was watched.
 */
public record WatchedPaths(boolean commitChanges, @NotNull Collection<Path> paths) {
	public boolean hasCommitChanges() {
		return commitChanges;
	}

	/**
	 * @param workTree whether work tree paths are wanted
	 * @param gitDir   whether paths in the Git folder are wanted
	 */
	@NotNull
	public Collection<Path> getPaths(boolean workTree, boolean gitDir) {
		return workTree ? paths : List.of();
	}
}
