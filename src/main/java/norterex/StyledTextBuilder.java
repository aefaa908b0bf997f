/*
 * Builds a text and its bold ranges together, then hands both to a StyledText in applyTo.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Collects plain and bold text for a {@link StyledText}.
 */
public final class StyledTextBuilder {

	private final StringBuilder text = new StringBuilder();
	private final List<StyleRange> ranges = new ArrayList<>();

	public void appendText(@NotNull String value) {
		text.append(value);
	}

	public void appendBold(@NotNull String value) {
		// The range starts at the length before the append, so it covers exactly the new value:
		// after "ab", appending bold "cd" gives start 2 and length 2.
		ranges.add(new StyleRange(text.length(), value.length(), null, null, SWT.BOLD));
		text.append(value);
	}

	public void appendLineBreaks(int count) {
		text.append("\n".repeat(count));
	}

	void applyTo(@NotNull StyledText styledText) {
		// The text goes in first so the ranges set next fall within it.
		styledText.setText(text.toString());
		styledText.setStyleRanges(ranges.toArray(new StyleRange[0]));
	}
}
