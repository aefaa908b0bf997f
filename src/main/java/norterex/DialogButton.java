package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A button of a message dialog; {@link MessageDialogs} answers the index of the one pressed.
 */
public record DialogButton(@NotNull String label) {
}
