package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A block of loaded commits, children before parents (e.g. {@link CommitGraph#getCommits()}).
 */
public record CommitBlock(@NotNull List<GraphCommit> commits) {
}
