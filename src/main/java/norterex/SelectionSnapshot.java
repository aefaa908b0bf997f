package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The commits selected at one time.
 */
public final class SelectionSnapshot {
	@NotNull public final Set commits;

	public SelectionSnapshot(@NotNull Set commits) {
		this.commits = commits;
	}
}
