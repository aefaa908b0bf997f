package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Cuts a text at its end, with an ellipsis, to a width in pixels.
 */
final class TextShortener {

	static final TextShortener INSTANCE = new TextShortener();

	private TextShortener() {
	}

	@NotNull
	String shorten(@NotNull String text, int width, @NotNull GC gc) {
		if (gc.textExtent(text).x <= width) {
			return text;
		}
		int length = text.length();
		while (length > 0 && gc.textExtent(text.substring(0, length) + "\u2026").x > width) {
			length--;
		}
		return text.substring(0, length) + "\u2026";
	}
}
