package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The stashes of a repository ({@code git stash list}), newest first: their commit ids.
 */
public record StashList(@NotNull List<String> commitIds) {
}
