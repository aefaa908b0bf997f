package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a row of the Agent process list across refreshes.
 */
public record ItemKey(@NotNull ItemKind kind, @NotNull String id) {
}
