package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A text as lines without their line delimiters; it remembers the delimiter and whether the text
 * ends with one, so that it is written back as it was read.
 */
final class LineDocument {

	final List<String> lines;
	private final String delimiter;
	private final boolean endsWithDelimiter;

	private LineDocument(@NotNull List<String> lines, @NotNull String delimiter, boolean endsWithDelimiter) {
		this.lines = Collections.unmodifiableList(lines);
		this.delimiter = delimiter;
		this.endsWithDelimiter = endsWithDelimiter;
	}

	@NotNull
	static LineDocument parse(@NotNull String text) {
		final String delimiter = text.contains("\r\n") ? "\r\n" : "\n";
		final List<String> lines = new ArrayList<>();
		int start = 0;
		while (start < text.length()) {
			final int end = text.indexOf('\n', start);
			if (end < 0) {
				lines.add(text.substring(start));
				break;
			}
			lines.add(text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end));
			start = end + 1;
		}
		return new LineDocument(lines, delimiter, text.endsWith("\n"));
	}

	@NotNull
	String getLine(int line) {
		return lines.get(line);
	}

	int getLineCount() {
		return lines.size();
	}

	@NotNull
	String getText() {
		final String text = String.join(delimiter, lines);
		return endsWithDelimiter && !lines.isEmpty() ? text + delimiter : text;
	}

	/**
	 * @return this document with the lines [start, end) replaced
	 */
	@NotNull
	LineDocument replace(int start, int end, @NotNull List<String> replacement) {
		final List<String> result = new ArrayList<>(lines.subList(0, start));
		result.addAll(replacement);
		result.addAll(lines.subList(end, lines.size()));
		return new LineDocument(result, delimiter, endsWithDelimiter || lines.isEmpty());
	}
}
