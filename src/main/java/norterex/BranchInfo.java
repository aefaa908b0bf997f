package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A branch: its full name (refs/heads/...), or the commit id when HEAD is detached.
 */
public record BranchInfo(@NotNull String name) {
	@NotNull
	public Ref getHeadRef() {
		return new Ref(name);
	}
}
