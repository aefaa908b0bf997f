/*
 * Builds a read-only wrapping StyledText from marked-up text. The marks are stripped, each closed
 * star span turns bold, and each backtick span gets the system font on a light shadow background.
 * The wanted width is stored on the control under the layout's wrap-width key.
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

/**
 * Makes wrapping labels from texts with {@code *emphasis*} and {@code `code`} marks.
 */
public final class LabelFactory {

	private LabelFactory() {
	}

	/**
	 * @param width the widest the label wants to be, in pixels
	 */
	@NotNull
	public static Control createLabel(@NotNull String markup, @NotNull Color foreground, int width, @NotNull Composite parent,
	                                  @NotNull LabelStyle style) {
		final StyledText label = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		label.setEditable(false);
		label.setCaret(null);
		label.setBackground(parent.getBackground());
		label.setForeground(foreground);
		label.setData(SettingsPanelLayout.WRAP_WIDTH, width);
		final StringBuilder text = new StringBuilder();
		final List<StyleRange> ranges = new ArrayList<>();
		int start = -1;
		char mark = 0;
		for (char ch : markup.toCharArray()) {
			// A mark opens a span only when none is open, and it closes only a span of its own
			// kind. The other mark inside a span is kept as text, so "Run `a*b` now" becomes "Run
			// a*b now" with a code range at 4, length 3. An unclosed mark is dropped and gets no
			// style.
			if ((ch == '*' || ch == '`') && (mark == 0 || mark == ch)) {
				if (mark == 0) {
					mark = ch;
					start = text.length();
				}
				else {
					final StyleRange range = new StyleRange();
					range.start = start;
					range.length = text.length() - start;
					if (ch == '*') {
						range.fontStyle = SWT.BOLD;
					}
					else {
						range.font = parent.getDisplay().getSystemFont();
						range.background = parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
					}
					ranges.add(range);
					mark = 0;
				}
				continue;
			}
			text.append(ch);
		}
		label.setText(text.toString());
		label.setStyleRanges(ranges.toArray(new StyleRange[0]));
		return label;
	}
}
