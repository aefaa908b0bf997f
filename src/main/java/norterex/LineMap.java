package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rendered agent output: its text, and for each of its lines the {@link LineInfo} (or
 * {@code null} for plain text). A prompt line starts with a marker that shows whether its run is
 * expanded; copied text leaves the marker out.
 */
public final class LineMap {

	static final String EXPANDED = "\u25BC ";
	static final String COLLAPSED = "\u25B6 ";

	@NotNull
	private final String text;
	@NotNull
	private final List<LineInfo> lines;

	LineMap(@NotNull String text, @NotNull List<LineInfo> lines) {
		this.text = text;
		this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
	}

	@NotNull
	public static LineMap empty() {
		return new LineMap("", Collections.singletonList(null));
	}

	@NotNull
	public String text() {
		return text;
	}

	/**
	 * @return one entry per line of the text, {@code null} for plain lines
	 */
	@NotNull
	public List<LineInfo> lineItems() {
		return lines;
	}

	@Nullable
	public LineInfo getLine(int index) {
		return index >= 0 && index < lines.size() ? lines.get(index) : null;
	}

	/**
	 * @return prompt lines bold, the line of a running run in the hint color
	 */
	@NotNull
	public StyleRange[] styles(@NotNull Control control) {
		final List<StyleRange> styles = new ArrayList<>();
		final Color hint = control.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
		final String[] split = text.split("\n", -1);
		int offset = 0;
		for (int i = 0; i < split.length; i++) {
			final String line = split[i];
			final LineInfo info = lines.get(i);
			if (info != null && !line.isEmpty()) {
				final StyleRange range = new StyleRange(offset, line.length(), info.isPrompt() ? null : hint, null,
				                                        info.isPrompt() ? SWT.BOLD : SWT.ITALIC);
				styles.add(range);
			}
			offset += line.length() + 1;
		}
		return styles.toArray(new StyleRange[0]);
	}

	/**
	 * Gives the prompt lines their background.
	 */
	public void applyTo(@NotNull StyledText output) {
		final int count = Math.min(output.getLineCount(), lines.size());
		output.setLineBackground(0, output.getLineCount(), null);
		final Color background = ColorTheme.getColor("agent.output.prompt.background", output.getDisplay());
		for (int i = 0; i < count; i++) {
			if (lines.get(i) != null && lines.get(i).isPrompt()) {
				output.setLineBackground(i, 1, background != null ? background : output.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			}
		}
	}

	/**
	 * @return the text from start to end, without the markers of prompt lines
	 */
	@NotNull
	public String textBetween(int start, int end) {
		final StringBuilder copied = new StringBuilder();
		final String[] split = text.split("\n", -1);
		int offset = 0;
		for (int i = 0; i < split.length; i++) {
			final LineInfo info = lines.get(i);
			final int lineEnd = offset + split[i].length();
			final int from = Math.max(start, offset + (info != null && info.isPrompt() ? EXPANDED.length() : 0));
			final int to = Math.min(end, lineEnd);
			if (from < to) {
				copied.append(text, from, to);
			}
			if (lineEnd >= start && lineEnd < end && i < split.length - 1) {
				copied.append('\n');
			}
			offset = lineEnd + 1;
		}
		return copied.toString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LineMap other && text.equals(other.text) && lines.equals(other.lines);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}
}
