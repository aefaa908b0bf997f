package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Sizes that follow the screen's resolution.
 */
public final class FontMetrics {

	private FontMetrics() {
	}

	/**
	 * @return the factor by which pixel sizes grow on this screen (1 at 96 DPI); the callers
	 * multiply widths in pixels at 96 DPI by it
	 */
	public static int averageCharWidth(@NotNull Control control) {
		return Math.max(1, Math.round(control.getDisplay().getDPI().x / 96f));
	}
}
