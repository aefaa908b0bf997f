package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reveals commits that the graph does not show yet, loading more of the history.
 */
@FunctionalInterface
public interface CommitNavigator {
	void reveal(@NotNull RevealRequest request);
}
