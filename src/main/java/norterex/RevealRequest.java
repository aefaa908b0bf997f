package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit to reveal in the graph, maybe by one of its refs.
 */
public record RevealRequest(@NotNull GraphCommit commit, @Nullable GraphRef ref, @NotNull RevealMode mode) {
}
