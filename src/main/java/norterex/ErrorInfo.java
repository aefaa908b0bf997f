package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The id of a ref row: the ref's full name.
 */
public record ErrorInfo(@NotNull String refName) {
}
