package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A selected author.
 */
public record User(@NotNull String name) {
}
