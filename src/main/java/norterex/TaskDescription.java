package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a background task does, in the words shown to the user.
 */
public record TaskDescription(@NotNull String title) {
}
