package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts to compare with that are not those of the current diff.
 */
final class ComparisonSnapshot {

	private final Texts texts;

	ComparisonSnapshot(@NotNull HighlightedText left, @NotNull HighlightedText right) {
		texts = new Texts(left, right);
	}

	@NotNull
	Texts getTexts() {
		return texts;
	}

	/**
	 * The left and the right text.
	 */
	record Texts(@NotNull HighlightedText getLeft, @NotNull HighlightedText getRight) {
	}
}
