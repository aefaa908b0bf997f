package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The program's UI services: running code on the UI thread of a control.
 */
public final class Clipboard {

	private static volatile Clipboard instance;

	private final Color hintColor;

	private Clipboard(@NotNull Display display) {
		hintColor = display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
	}

	/**
	 * @return the UI services of the current display; call on the UI thread
	 */
	@NotNull
	public static Clipboard getInstance() {
		Clipboard services = instance;
		if (services == null) {
			instance = services = new Clipboard(Display.getCurrent());
		}
		return services;
	}

	/**
	 * Forgets the state of the UI services, so that they pick it up anew from the display.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * @return the color of hints beside fields
	 */
	@NotNull
	public Color getHintColor() {
		return hintColor;
	}

	/**
	 * Runs the runnable on the UI thread of the control and waits for it; does nothing when the
	 * control is disposed.
	 */
	public static void syncExec(@NotNull Runnable runnable, @NotNull Control control) {
		if (control.isDisposed()) {
			return;
		}
		try {
			control.getDisplay().syncExec(() -> {
				if (!control.isDisposed()) {
					runnable.run();
				}
			});
		}
		catch (org.eclipse.swt.SWTException e) {
			if (!control.isDisposed()) {
				throw e;
			}
		}
	}
}
