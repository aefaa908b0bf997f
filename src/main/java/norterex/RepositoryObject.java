package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An object looked up in a repository: the commit an id names.
 */
public record RepositoryObject(@NotNull CommitId commitId) {
}
