package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class FontMetrics {

	private FontMetrics() {
	}

	/**
	 * @return the average width of a character in the control's font, in pixels
	 */
	public static int averageCharWidth(@NotNull Control control) {
		final GC gc = new GC(control);
		try {
			return (int)Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
		}
		finally {
			gc.dispose();
		}
	}
}
