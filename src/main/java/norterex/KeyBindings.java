package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Runs actions on key strokes in a control.
 */
public final class KeyBindings {
	private KeyBindings() {
	}

	/**
	 * @param keyStroke from {@link KeyStrokes#create}
	 */
	public static void bind(@NotNull ButtonAction action, int keyStroke, @NotNull Control control) {
		control.addListener(SWT.KeyDown, e -> {
			if (KeyStrokes.create(e.stateMask, e.keyCode) == keyStroke) {
				action.run();
			}
		});
	}

	/**
	 * Runs the action, with its enablement brought up to date, on its key stroke anywhere in the shell.
	 */
	public static void register(@NotNull ButtonAction action, @NotNull Shell shell) {
		if (action.getKeyStroke() == 0) {
			return;
		}
		final Listener listener = e -> {
			if (e.widget instanceof Control control && control.getShell() == shell && KeyStrokes.create(e.stateMask, e.keyCode) == action.getKeyStroke()) {
				action.updateEnabled();
				action.run();
			}
		};
		shell.getDisplay().addFilter(SWT.KeyDown, listener);
		shell.addListener(SWT.Dispose, e -> shell.getDisplay().removeFilter(SWT.KeyDown, listener));
	}
}
