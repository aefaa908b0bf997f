package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The commits selected at one time.
 */
public final class SelectionSnapshot {
	@NotNull public final Set<GraphCommit> commits;

	public SelectionSnapshot(@NotNull Set<GraphCommit> commits) {
		this.commits = commits;
	}
}
