package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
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
			if (((e.stateMask & SWT.MODIFIER_MASK) | e.keyCode) == keyStroke) {
				action.run();
			}
		});
	}
}
