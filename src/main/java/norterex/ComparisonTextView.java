/*
 * Shows one side's text in a vertical SashForm above a footer that holds a title label and a
 * "Keep" button. setLineLayout shows plain text, while showComparison also stores the target and
 * the confirm callback and sets the title. resetContent clears all three again. The stored layout
 * lets setColors re-render with the new scheme. The scroll helpers let the caller keep this pane
 * aligned with another view by display coordinates.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The moved-block pane: the text of one side, with the compared block marked, over a footer that
 * names the comparison and confirms it ("Keep").
 */
final class ComparisonTextView extends TextView {

	private final SashForm split;
	private final Composite footer;
	private final Label title;
	private final Button keep;
	private ColorScheme colors;
	@Nullable
	private LineLayout layout;
	@Nullable
	private ComparisonTarget target;
	@Nullable
	private Runnable onConfirm;

	ComparisonTextView(@NotNull Side side, @NotNull DiffSettings settings, @NotNull ThemeSettings theme, @NotNull HelpProvider help, @NotNull Composite parent) {
		super(new SashForm(parent, SWT.VERTICAL));
		// The cast requires that the text widget is a direct child of the SashForm passed to the
		// superclass. The footer is created afterwards, so it sits below the text.
		split = (SashForm)text.getParent();
		colors = theme.colors;
		text.setTabs(settings.tabWidth);
		text.setToolTipText(help.getHelp("changes.moveComparison"));
		text.setMenu(new Menu(text));
		footer = new Composite(split, SWT.NONE);
		footer.setLayout(new GridLayout(2, false));
		title = new Label(footer, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		keep = new Button(footer, SWT.PUSH);
		keep.setText(side.isLeft() ? "Keep Left Comparison" : "Keep Right Comparison");
		// The button does nothing until showComparison has stored a callback, or after
		// resetContent has cleared it.
		keep.addListener(SWT.Selection, event -> {
			if (onConfirm != null) {
				onConfirm.run();
			}
		});
	}

	void setScrollListener(@NotNull Runnable listener) {
		text.getVerticalBar().addListener(SWT.Selection, event -> listener.run());
		// The wheel handler runs the listener asynchronously, after the wheel event has scrolled
		// the text. It checks for disposal because the widget can be gone by the time the queued
		// runnable runs.
		text.addListener(SWT.MouseVerticalWheel, event -> text.getDisplay().asyncExec(() -> {
			if (!text.isDisposed()) {
				listener.run();
			}
		}));
	}

	void addAction(@NotNull ButtonAction action) {
		final MenuItem item = new MenuItem(text.getMenu(), SWT.PUSH);
		item.setText(action.getLabel());
		item.addListener(SWT.Selection, event -> action.execute());
	}

	boolean isShowingComparison() {
		return target != null;
	}

	void setHighlighted(boolean highlighted) {
		// A null background restores the default colour of the footer and the title.
		footer.setBackground(highlighted ? colors.highlight : null);
		title.setBackground(highlighted ? colors.highlight : null);
	}

	int getCaretLine() {
		return text.getLineAtOffset(text.getCaretOffset());
	}

	void resetContent() {
		layout = null;
		target = null;
		onConfirm = null;
		text.setText("");
		title.setText("");
	}

	void setColors(@NotNull ColorScheme colors) {
		this.colors = colors;
		// The text is re-rendered only when a layout has been shown; an empty pane just keeps the
		// scheme for the next layout.
		if (layout != null) {
			showLayout(layout, colors);
		}
	}

	void setFont(@Nullable Font font) {
		text.setFont(font);
	}

	void setWordWrap(boolean wordWrap) {
		text.setWordWrap(wordWrap);
	}

	void setLeftMargin(int margin) {
		text.setLeftMargin(margin);
	}

	void setRightMargin(int margin) {
		text.setRightMargin(margin);
	}

	@NotNull
	Control getControl() {
		return split;
	}

	@NotNull
	Control getSplitControl() {
		return split;
	}

	void setLineLayout(@NotNull LineLayout layout) {
		this.layout = layout;
		showLayout(layout, colors);
	}

	void showComparison(@NotNull LineLayout layout, @NotNull ComparisonTarget target, @NotNull Runnable onConfirm) {
		this.layout = layout;
		this.target = target;
		this.onConfirm = onConfirm;
		showLayout(layout, colors);
		title.setText(target.getTitle());
		// Relays out the footer so the label takes the width of the new title.
		footer.layout(true);
	}

	/**
	 * Scrolls so that the line stands at the given display y.
	 */
	void scrollToLine(int line, int displayY) {
		// The line is clamped to the existing lines, and the Math.max keeps the upper bound at
		// zero for a text without lines. Adding the top pixel turns the viewport-relative y into a
		// content y. For example, content y 400, a wanted display y of 300 and the widget at
		// display y 100 give 400 - 200, so scrollToPixel receives 200.
		final int lineY = text.getLinePixel(Math.clamp(line, 0, Math.max(0, text.getLineCount() - 1))) + text.getTopPixel();
		scrollToPixel(lineY - (displayY - text.toDisplay(0, 0).y));
	}

	void setHorizontalPixel(int pixel) {
		text.setHorizontalPixel(pixel);
	}
}
