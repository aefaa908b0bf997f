package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The graph a list filter works on.
 */
public record FilterContext(@NotNull GraphSource source) {
}
