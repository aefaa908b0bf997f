package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A highlighted range of characters [start, end) on a line.
 */
final class Highlight {

	private final int start;
	private final int end;
	private final HighlightStyle style;

	Highlight(int start, int end, @NotNull HighlightStyle style) {
		this.start = start;
		this.end = end;
		this.style = style;
	}

	int getStart() {
		return start;
	}

	int getEnd() {
		return end;
	}

	@NotNull
	HighlightStyle getStyle() {
		return style;
	}

	/**
	 * The look of a highlight.
	 */
	static final class HighlightStyle {

		final HighlightType type;

		HighlightStyle(@NotNull HighlightType type) {
			this.type = type;
		}
	}
}
