package norterex;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Which commits of a block the agents graph keeps uncompressed, besides HEAD's first commits:
 * those in a kept state, those carrying a ref of one of the kinds (ref name prefixes such as
 * {@code refs/tags/}), and, when another block follows, the last loaded ones (their parents are
 * in the next block).
 */
public record CommitFilters(boolean hasNextBlock, @NotNull Set<?> refKinds, @NotNull CommitLimit limit) {

	@NotNull
	public static CommitFilters create(boolean hasNextBlock, @NotNull Set<?> refKinds, @NotNull CommitLimit limit) {
		return new CommitFilters(hasNextBlock, refKinds, limit);
	}

	/** HEAD stays uncompressed. */
	@NotNull
	public static Set<CommitState> defaultOptions() {
		return EnumSet.of(CommitState.HEAD);
	}

	public boolean keeps(@NotNull GraphCommit commit) {
		return limit.keptStates().contains(commit.getState())
		       || commit.getNode().getRefs().stream().anyMatch(ref -> refKinds.stream().anyMatch(kind -> ref.getRef().getName().startsWith(String.valueOf(kind))))
		       || hasNextBlock && commit.getParents().isEmpty();
	}
}
