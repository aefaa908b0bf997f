package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Sizes that follow the screen's resolution and the controls' fonts.
 */
public final class FontMetrics {

	private FontMetrics() {
	}

	/**
	 * @return the factor by which pixel sizes grow on this screen (1 at 96 DPI); the callers
	 * multiply widths in pixels at 96 DPI by it
	 */
	public static int getScaleFactor(@NotNull Control control) {
		return Math.max(1, Math.round(control.getDisplay().getDPI().x / 96f));
	}

	/**
	 * @return the average width of a character in the control's font, in pixels
	 */
	static int charWidth(@NotNull Control control) {
		final GC gc = new GC(control);
		try {
			return (int)Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
		}
		finally {
			gc.dispose();
		}
	}

	@NotNull
	static Rectangle getBoundsOnDisplay(@NotNull Control control) {
		return control.getDisplay().map(control.getParent(), null, control.getBounds());
	}

	/**
	 * @return the client area of the monitor that shows the point, else of the primary monitor
	 */
	@NotNull
	static Rectangle getMonitorArea(@NotNull Point point, @NotNull Display display) {
		for (Monitor monitor : display.getMonitors()) {
			if (monitor.getBounds().contains(point)) {
				return monitor.getClientArea();
			}
		}
		return display.getPrimaryMonitor().getClientArea();
	}
}
