package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The program's UI services: running code on the UI thread of a control.
 */
public final class Clipboard {

	private Clipboard() {
	}

	/**
	 * Runs the runnable later on the UI thread of the control, unless the control is disposed by then.
	 */
	public static void asyncExec(@NotNull Runnable runnable, @NotNull Control control) {
		if (!control.isDisposed()) {
			control.getDisplay().asyncExec(() -> {
				if (!control.isDisposed()) {
					runnable.run();
				}
			});
		}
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
