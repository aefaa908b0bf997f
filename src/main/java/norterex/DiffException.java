package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An operation of the program failed; the message says why, for the user.
 */
class DiffException extends Exception {

	DiffException(@NotNull String message) {
		super(message);
	}
}
