package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * String helpers.
 */
public final class Strings {
	private Strings() {
	}

	/** Removes the given characters from the start and/or the end of the text. */
	@NotNull
	public static String trim(@NotNull String text, @NotNull String chars, boolean leading, boolean trailing) {
		int start = 0;
		int end = text.length();
		while (leading && start < end && chars.indexOf(text.charAt(start)) >= 0) {
			start++;
		}
		while (trailing && end > start && chars.indexOf(text.charAt(end - 1)) >= 0) {
			end--;
		}
		return text.substring(start, end);
	}
}
