package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Orders two selected commits for a diff: the older one (lower in the graph) first.
 */
public final class CommitOrdering {
	private CommitOrdering() {
	}

	@NotNull
	public static ValuePair<CommitFileSource, CommitFileSource> order(@NotNull CommitNode node1, @NotNull CommitFileSource source1, @NotNull CommitNode node2, @NotNull CommitFileSource source2) {
		return node1.getRow() >= node2.getRow() ? new ValuePair<>(source1, source2) : new ValuePair<>(source2, source1);
	}
}
