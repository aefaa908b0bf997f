package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An extra button of a message dialog, with the answer that {@link MessageDialogs} returns for it.
 */
public record DialogButton(@NotNull String label, int answer) {
}
