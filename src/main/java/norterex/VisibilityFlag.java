package norterex;

/**
 * Whether a command of the composer shows, and whether it can run.
 */
public record VisibilityFlag(boolean isVisible, boolean isEnabled) {
}
