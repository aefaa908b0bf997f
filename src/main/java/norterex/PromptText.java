/*
 * Draws one line of text on a canvas, vertically centred, cutting characters off its end and
 * adding "…" until it fits the client width. A new text triggers a repaint and a new layout only
 * when it differs from the current one. The preferred size is the full text's extent, unless a
 * size hint is given.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A one-line title that shortens its text with "…" to the width it gets.
 */
public final class PromptText extends Canvas {

	@NotNull
	private String text = "";

	public PromptText(@NotNull Composite parent) {
		super(parent, SWT.NONE);
		addListener(SWT.Paint, e -> paint(e.gc));
	}

	public void setDisplayText(@NotNull String text) {
		if (!this.text.equals(text)) {
			this.text = text;
			redraw();
			requestLayout();
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The GC is only for measuring and is disposed in the finally block. Empty text is
		// measured as " " so the preferred height stays one line tall rather than zero.
		final GC gc = new GC(this);
		try {
			final Point extent = gc.textExtent(text.isEmpty() ? " " : text);
			return new Point(wHint != SWT.DEFAULT ? wHint : extent.x, hHint != SWT.DEFAULT ? hHint : extent.y);
		}
		finally {
			gc.dispose();
		}
	}

	private void paint(@NotNull GC gc) {
		final Rectangle area = getClientArea();
		String shown = text;
		if (gc.textExtent(shown).x > area.width) {
			int length = shown.length();
			// Drops one character at a time until the prefix plus "…" fits. If even "…" alone is
			// too wide, length reaches 0 and only "…" is drawn.
			while (length > 0 && gc.textExtent(shown.substring(0, length) + "…").x > area.width) {
				length--;
			}
			shown = shown.substring(0, length) + "…";
		}
		gc.drawText(shown, 0, (area.height - gc.textExtent(shown).y) / 2, true);
	}
}
