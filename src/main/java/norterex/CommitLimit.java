package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * At most how many commits a view shows, and the states of commits it never compresses.
 */
public record CommitLimit(int maxCount, @NotNull Set<CommitState> keptStates) {
}
