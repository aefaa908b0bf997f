package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The edge from a commit's node to one of its parents' nodes.
 */
public record ParentEdge(@NotNull CommitNode child, @NotNull CommitNode parent) {
}
