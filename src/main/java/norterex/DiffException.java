package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An operation of the program failed; the message says why, for the user.
 */
public class DiffException extends Exception {

	public DiffException(@NotNull String message) {
		super(message);
	}
}
