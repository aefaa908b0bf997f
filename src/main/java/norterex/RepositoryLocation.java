package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a repository lies: its Git remote URL, and the accounts that may reach it.
 */
public record RepositoryLocation(@NotNull AccountStore accounts, @NotNull RepositoryUrl url) {
}
