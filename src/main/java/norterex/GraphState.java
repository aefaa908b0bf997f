package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How the graph is painted: the styler chain and the graph settings.
 */
public record GraphState(@NotNull GraphStyler styler, @NotNull GraphSettings settings) {
}
