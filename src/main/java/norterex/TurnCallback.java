package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a turn started from the composer has become a conversation of its own.
 */
public interface TurnCallback {

	void accept(@NotNull ForkRequest request);
}
