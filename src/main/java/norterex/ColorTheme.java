package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colors of the theme, by key; the theme takes them from the system colors.
 */
public final class ColorTheme {

	private static final Map<String, Integer> SYSTEM_COLORS = Map.of(
			"styledText.background", SWT.COLOR_LIST_BACKGROUND,
			"styledText.foreground", SWT.COLOR_LIST_FOREGROUND,
			"agent.output.body.background", SWT.COLOR_LIST_BACKGROUND,
			"agent.output.body.foreground", SWT.COLOR_LIST_FOREGROUND);

	private ColorTheme() {
	}

	/**
	 * @return the theme's color for the key, or {@code null} when the theme has none
	 */
	@Nullable
	public static Color getColor(@NotNull String key, @NotNull Display display) {
		final Integer id = SYSTEM_COLORS.get(key);
		return id != null ? display.getSystemColor(id) : null;
	}

	public static void setBackground(@NotNull Color color, @NotNull Control control) {
		if (!color.equals(control.getBackground())) {
			control.setBackground(color);
		}
	}

	public static void setForeground(@NotNull Color color, @NotNull Control control) {
		if (!color.equals(control.getForeground())) {
			control.setForeground(color);
		}
	}
}
