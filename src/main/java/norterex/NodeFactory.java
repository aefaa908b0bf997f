package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the graph's nodes come from: the node cache of the loaded commits.
 */
public record NodeFactory(@NotNull NodeCache nodes) {
}
