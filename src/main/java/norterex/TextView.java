/*
 * Wraps a read-only StyledText that shows the lines of a LineLayout, with a background for each
 * changed line and bold ranges for changed characters and highlights. The time of the last focus
 * is kept so that the focused pane can be found among several.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A read-only text pane of the diff.
 */
class TextView {

	final StyledText text;
	/**
	 * When the pane last got the focus (0: never), for the actions that work on the focused pane.
	 */
	long focusedAt;

	TextView(@NotNull Composite parent) {
		text = new StyledText(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		text.setFont(parent.getDisplay().getSystemFont());
		// nanoTime values only make sense compared with each other, as between panes, not as a
		// clock time.
		text.addListener(SWT.FocusIn, event -> focusedAt = System.nanoTime());
	}

	@NotNull
	StyledText getTextWidget() {
		return text;
	}

	@NotNull
	Control getMainControl() {
		return text;
	}

	/**
	 * @return whether the pane moved
	 */
	boolean scrollToPixel(int pixel) {
		final int before = text.getTopPixel();
		text.setTopPixel(pixel);
		// Compared after the set, since the widget may keep the pane where it was, for example
		// when the pixel lies beyond the end, so the call reports no move.
		return text.getTopPixel() != before;
	}

	/**
	 * Shows a layout: the lines with the background of their change, the changed characters and
	 * the highlights marked.
	 */
	void showLayout(@NotNull LineLayout layout, @NotNull ColorScheme colors) {
		final List<String> lines = new ArrayList<>();
		for (int line = 0; line < layout.getLineCount(); line++) {
			lines.add(layout.lines.getLine(line));
		}
		text.setText(String.join("\n", lines));
		final List<StyleRange> styles = new ArrayList<>();
		for (int line = 0; line < lines.size(); line++) {
			final ChangeRange change = layout.getChange(line);
			if (change != null) {
				text.setLineBackground(line, 1, colors.of(change.type));
			}
			// Taken after setText so offsets match the joined text, where each line ends with one
			// added line break.
			final int offset = text.getOffsetAtLine(line);
			final HighlightType[] characters = layout.getCharacters(line);
			// Runs of equal highlight types become one range: NONE, X, X, NONE gives one range at
			// start 1 with length 2; a run of NONE gives none.
			for (int start = 0; start < characters.length; ) {
				int end = start + 1;
				while (end < characters.length && characters[end] == characters[start]) {
					end++;
				}
				if (characters[start] != HighlightType.NONE) {
					styles.add(style(offset + start, end - start, colors.inner));
				}
				start = end;
			}
			for (Highlight highlight : layout.getHighlights(line)) {
				// Highlights are cut at the line's end so no range spills into the next line; NONE
				// and empty highlights are skipped.
				final int end = Math.min(highlight.getEnd(), lines.get(line).length());
				if (highlight.getStyle().type != HighlightType.NONE && highlight.getStart() < end) {
					styles.add(style(offset + highlight.getStart(), end - highlight.getStart(), colors.highlight));
				}
			}
		}
		text.setStyleRanges(styles.toArray(StyleRange[]::new));
	}

	@NotNull
	static StyleRange style(int start, int length, @Nullable Color background) {
		final StyleRange style = new StyleRange(start, length, null, background);
		// Each range made here is bold; only its background differs.
		style.fontStyle = SWT.BOLD;
		return style;
	}
}
