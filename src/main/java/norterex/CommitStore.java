package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commits loaded for the graph.
 *
 * @param complete whether they are all the commits, not only the first up to a limit
 */
public record CommitStore(@NotNull CommitGraph graph, boolean complete) {
}
