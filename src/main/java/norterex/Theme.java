/*
 * Takes the widget foreground color from the system and builds a bold copy of the system font for
 * headings, once per display.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Colors and fonts of the program's windows, taken from the system's.
 */
public final class Theme {

	@NotNull
	private final Color foreground;
	@NotNull
	private final Font heading;

	Theme(@NotNull Display display) {
		foreground = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		final FontData[] data = display.getSystemFont().getFontData();
		for (FontData item : data) {
			item.setStyle(SWT.BOLD);
		}
		heading = new Font(display, data);
		// The bold font is created here, so it is disposed together with the display rather than
		// by callers of getHeading.
		display.disposeExec(heading::dispose);
	}

	@NotNull
	public Color getForeground() {
		return foreground;
	}

	@NotNull
	public Font getHeading() {
		return heading;
	}
}
