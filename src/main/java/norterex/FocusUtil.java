package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Where the keyboard focus is.
 */
public final class FocusUtil {

	private FocusUtil() {
	}

	/**
	 * @param nested whether a control inside it counts too
	 */
	public static boolean isFocused(@NotNull Control control, boolean nested) {
		Control focus = control.getDisplay().getFocusControl();
		while (focus != null && focus != control && nested) {
			focus = focus.getParent();
		}
		return focus == control;
	}
}
