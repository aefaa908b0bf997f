package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A kind of files a status scan includes.
 */
public record StatusFilterItem(@NotNull StatusKind kind) {
}
