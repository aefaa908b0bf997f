package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Text helpers.
 */
public final class TextUtil {

	private TextUtil() {
	}

	/**
	 * Splits the text at every character of {@code delimiters}; empty parts are kept only if asked.
	 */
	@NotNull
	public static List<String> split(@NotNull String text, @NotNull String delimiters, boolean keepEmpty) {
		final List<String> parts = new ArrayList<>();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || delimiters.indexOf(text.charAt(i)) >= 0) {
				if (keepEmpty || i > start) {
					parts.add(text.substring(start, i));
				}
				start = i + 1;
			}
		}
		return parts;
	}

	/** The text with Windows and old Mac line ends turned into \n. */
	@NotNull
	public static String normalize(@NotNull String text) {
		return text.replace("\r\n", "\n").replace('\r', '\n');
	}
}
