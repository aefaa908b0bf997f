package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The states of work tree files from {@code git status}.
 */
public final class FileStatusSource {
	/**
	 * @param paths the changed paths to scan, or a {@link FileSelection} for the whole work tree
	 * @return the two status letters of {@code git status --porcelain} by path
	 */
	@NotNull
	public Map<String, String> load(@NotNull File workTree, @NotNull Collection<?> paths, @NotNull StatusFilter filter) throws IOException {
		final List<String> command = new ArrayList<>(List.of("status", "--porcelain", "-z", "--no-renames",
			filter.includes(StatusKind.untrackedMissing) ? "--untracked-files=all" : "--untracked-files=no", "--"));
		for (Object path : paths) {
			if (path instanceof FileSelection) {
				command.subList(6, command.size()).clear();
				break;
			}
			command.add(workTree.toPath().relativize(((Path) path).toAbsolutePath()).toString());
		}
		final Map<String, String> states = new HashMap<>();
		for (String entry : CommitGraph.git(workTree, command.toArray(String[]::new)).split("\0")) {
			if (entry.length() > 3) {
				states.put(entry.substring(3), entry.substring(0, 2));
			}
		}
		return states;
	}
}
