package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A revision: a full ref name or a commit id.
 */
public record Ref(@NotNull String name) {
}
