package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The value of an editor is not valid; the message tells the user why.
 */
public class InvalidTokenException extends Exception {

	public InvalidTokenException(@NotNull String message) {
		super(message);
	}
}
