package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs work on the UI thread of the display.
 */
final class Clipboard {

	private Clipboard() {
	}

	/**
	 * Runs the work later on the UI thread, unless the control is disposed by then.
	 */
	static void asyncExec(@NotNull Runnable work, @NotNull Control container) {
		container.getDisplay().asyncExec(() -> {
			if (!container.isDisposed()) {
				work.run();
			}
		});
	}

	static void beep() {
		Display.getDefault().beep();
	}
}
