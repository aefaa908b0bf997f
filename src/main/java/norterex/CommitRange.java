package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commits folded into a row: from the start along first parents up to the boundary.
 */
public record CommitRange(@NotNull GraphCommit start, @NotNull CommitSet boundary) {
	@NotNull
	public GraphCommit getStart() {
		return start;
	}

	@NotNull
	public CommitSet getBoundary() {
		return boundary;
	}
}
