package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The id of a ref row: the ref's full name.
 */
public record RefId(@NotNull String refName) {
}
