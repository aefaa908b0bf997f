/*
 * Pairs a line document with highlights kept per line index, so a renderer can ask for the line
 * count and then for each line's highlights.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A text with highlights per line.
 */
final class HighlightedText {

	final LineDocument lines;
	private final Map<Integer, List<Highlight>> highlights;

	HighlightedText(@NotNull LineDocument lines, @NotNull Map<Integer, List<Highlight>> highlights) {
		this.lines = lines;
		this.highlights = highlights;
	}

	int getLineCount() {
		return lines.getLineCount();
	}

	@NotNull
	List<Highlight> getHighlights(int line) {
		// A line with no entry gets an empty immutable list rather than null.
		return highlights.getOrDefault(line, List.of());
	}
}
