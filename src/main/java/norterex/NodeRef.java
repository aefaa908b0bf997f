package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A ref shown at a graph node.
 */
public final class NodeRef {
	@NotNull private final GitRef ref;

	public NodeRef(@NotNull GitRef ref) {
		this.ref = ref;
	}

	@NotNull
	public GitRef getRef() {
		return ref;
	}
}
