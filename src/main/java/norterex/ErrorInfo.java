package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Why an agent command could not be prepared.
 */
public record ErrorInfo(@NotNull String message) {
}
