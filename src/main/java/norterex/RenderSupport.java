package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders the runs of a conversation into the agent output, and the text operations it needs.
 */
public final class RenderSupport {

	private static final String[] FRAMES = {"Working", "Working.", "Working..", "Working..."};

	/**
	 * The part of a text that changed: {@code length} characters from {@code start} become the replacement.
	 */
	public record TextChange(int start, int length, @NotNull String replacement) {
		public boolean hasChanges() {
			return length > 0 || !replacement.isEmpty();
		}
	}

	private RenderSupport() {
	}

	/**
	 * @param frame the frame of the animation of running runs, 0 to 3
	 */
	@NotNull
	public static LineMap render(@NotNull PromptList list, int frame) {
		final StringBuilder text = new StringBuilder();
		final List<LineInfo> lines = new ArrayList<>();
		for (PromptEntry entry : list.getEntries()) {
			if (!lines.isEmpty()) {
				addLine(text, lines, "", null);
			}
			final boolean expanded = entry.getTitle() == null || list.isExpanded(entry.getId());
			final List<String> body = new ArrayList<>();
			for (String message : entry.getMessages()) {
				if (!body.isEmpty()) {
					body.add("");
				}
				body.addAll(List.of(message.split("\n", -1)));
			}
			if (entry.getTitle() != null) {
				// each line of the prompt is a line of the header, the later ones indented past the marker
				final String[] title = entry.getTitle().split("\n", -1);
				for (int i = 0; i < title.length; i++) {
					addLine(text, lines, (i > 0 ? "  " : expanded ? LineMap.EXPANDED : LineMap.COLLAPSED) + title[i],
					        new LineInfo(entry.getId(), LineTypes.PROMPT, title[i], expanded, expanded || i < title.length - 1 ? 0 : body.size()));
				}
			}
			if (expanded) {
				body.forEach(line -> addLine(text, lines, line, null));
			}
			if (entry.getState() == RunState.IN_PROGRESS) {
				addLine(text, lines, FRAMES[Math.floorMod(frame, FRAMES.length)], new LineInfo(entry.getId(), LineTypes.STATUS, "", expanded, 0));
			}
		}
		return lines.isEmpty() ? LineMap.empty() : new LineMap(text.toString(), lines);
	}

	/**
	 * Paints the focus around the highlighted run's prompt line, and how many lines a collapsed run hides.
	 */
	public static void paint(@NotNull LineMap map, @NotNull StyledText output, @Nullable Font bold, @Nullable String highlighted, @NotNull Event event) {
		final int width = output.getClientArea().width;
		for (int i = output.getTopIndex(); i < Math.min(output.getLineCount(), map.lineItems().size()); i++) {
			final LineInfo info = map.lineItems().get(i);
			final int y = output.getLinePixel(i);
			if (y > event.y + event.height) {
				break;
			}
			if (info == null || !info.isPrompt()) {
				continue;
			}
			final int height = output.getLineHeight(output.getOffsetAtLine(i));
			if (info.sectionId().equals(highlighted)) {
				event.gc.drawFocus(0, y, width, height);
			}
			if (info.hiddenLines > 0) {
				final int end = output.getOffsetAtLine(i) + output.getLine(i).length();
				final Point location = output.getLocationAtOffset(end);
				if (bold != null) {
					event.gc.setFont(bold);
				}
				event.gc.setForeground(output.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				event.gc.drawText("  (" + info.hiddenLines + (info.hiddenLines == 1 ? " line)" : " lines)"), location.x, y, true);
			}
		}
	}

	@NotNull
	public static TextChange diff(@NotNull String oldText, @NotNull String newText) {
		final int max = Math.min(oldText.length(), newText.length());
		int start = 0;
		while (start < max && oldText.charAt(start) == newText.charAt(start)) {
			start++;
		}
		int end = 0;
		while (end < max - start && oldText.charAt(oldText.length() - 1 - end) == newText.charAt(newText.length() - 1 - end)) {
			end++;
		}
		return new TextChange(start, oldText.length() - end - start, newText.substring(start, newText.length() - end));
	}

	/**
	 * @return whether the output shows its last line
	 */
	public static boolean isAtEnd(@NotNull StyledText output) {
		final ScrollBar bar = output.getVerticalBar();
		return bar == null || !bar.isVisible() || bar.getSelection() + bar.getThumb() >= bar.getMaximum() - output.getLineHeight();
	}

	public static void scrollToBottom(@NotNull StyledText output) {
		output.setTopIndex(Math.max(0, output.getLineCount() - 1));
	}

	/**
	 * Hands Ctrl+C without a selection to the action (the whole output).
	 */
	public static void attachCopy(@NotNull StyledText output, @NotNull Runnable copyAll) {
		output.addListener(ST.VerifyKey, event -> {
			if (event.doit && output.getSelectionCount() == 0 && (event.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1
			    && Character.toUpperCase((char)(event.keyCode & SWT.KEY_MASK)) == 'C') {
				event.doit = false;
				copyAll.run();
			}
		});
	}

	private static void addLine(@NotNull StringBuilder text, @NotNull List<LineInfo> lines, @NotNull String line, @Nullable LineInfo info) {
		if (!lines.isEmpty()) {
			text.append('\n');
		}
		text.append(line);
		lines.add(info);
	}
}
