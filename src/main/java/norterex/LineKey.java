package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The key of a line's colour: the commit it starts at and the parent it leads to.
 */
public record LineKey(@NotNull GraphCommit start, @NotNull GraphCommit end) {
}
