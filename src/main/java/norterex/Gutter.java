/*
 * Paints a thin centred vertical line in a fixed 6-pixel-wide strip whose height follows its
 * layout.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The narrow strip on the outer edge of a comparison pane.
 */
final class Gutter extends Canvas {

	Gutter(@NotNull Composite parent) {
		super(parent, SWT.NONE);
		addListener(SWT.Paint, event -> {
			event.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			event.gc.drawLine(getSize().x / 2, 0, getSize().x / 2, getSize().y);
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Width is always 6; the height follows the hint, or is 6 when the hint is SWT.DEFAULT.
		return new Point(6, hHint == SWT.DEFAULT ? 6 : hHint);
	}
}
