package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A selected commit, named by a ref to its hash.
 */
public record CommitItem(@NotNull GitRef ref) {
	@NotNull
	public GitRef getRef() {
		return ref;
	}
}
