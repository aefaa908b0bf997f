package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's look for its windows: the current {@link Theme}.
 */
public final class Clipboard {

	@Nullable
	private static Theme theme;

	private Clipboard() {
	}

	@NotNull
	public static Theme getTheme() {
		Checks.assertUiThread();
		if (theme == null) {
			theme = new Theme(Display.getCurrent());
		}
		return theme;
	}

	/**
	 * Takes the system's colors and fonts anew, for windows made from now on.
	 */
	public static void refresh() {
		Checks.assertUiThread();
		theme = null;
	}
}
