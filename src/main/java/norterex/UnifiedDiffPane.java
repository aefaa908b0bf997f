/*
 * Fills the text view from a diff model's line model. It joins all row texts with newlines, tints
 * each row shown on one side only, and marks inner changes with style ranges. The style ranges are
 * collected first and set in a single call at the end.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The unified diff: unchanged lines once, each block as its removed lines followed by its added
 * lines, with the inner changes marked.
 */
final class UnifiedDiffPane extends TextView {

	UnifiedDiffPane(@NotNull Composite parent) {
		super(parent);
	}

	void show(@NotNull DiffModel model, @NotNull ColorScheme colors) {
		final LineModel rows = model.getLineModel();
		final List<String> lines = new ArrayList<>();
		for (int row = 0; row < rows.getLineCount(); row++) {
			lines.add(rows.getText(row));
		}
		text.setText(String.join("\n", lines));
		final List<StyleRange> styles = new ArrayList<>();
		for (int row = 0; row < rows.getLineCount(); row++) {
			final LineSide kind = rows.getLineSide(row);
			// Rows on both sides keep the default background. Left-only rows get the removed color
			// and all others the added color.
			if (kind != LineSide.both) {
				text.setLineBackground(row, 1, kind == LineSide.left ? colors.removed : colors.added);
			}
			final List<InnerSpan> spans = rows.getInnerSpans(row);
			if (spans != null) {
				for (InnerSpan span : spans) {
					// The span's end offset is inclusive, so start 4 and end 6 give a range of 3
					// characters starting 4 past the row's start.
					styles.add(style(text.getOffsetAtLine(row) + span.getStartOffset(), span.getEndOffset() + 1 - span.getStartOffset(), colors.inner));
				}
			}
		}
		text.setStyleRanges(styles.toArray(StyleRange[]::new));
	}
}
