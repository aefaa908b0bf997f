package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the value of an editor while the user types.
 */
public interface EditorChecker {
	void checkEditor(@NotNull Editor editor) throws InvalidTokenException;
}
