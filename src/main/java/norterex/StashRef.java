package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A stash entry, e.g. {@code stash@{0}}.
 */
public final class StashRef extends GitRef {
	public StashRef(@NotNull String name, @NotNull String commitId) {
		super(name, commitId, null);
	}
}
