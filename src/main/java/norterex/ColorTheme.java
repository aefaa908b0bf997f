package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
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

	/**
	 * Gives the control a style of the theme: "gray" (the window background), "inherit" (its
	 * parent's background) or "force-focus" (a table shows its selection as if it had the focus).
	 */
	public static void apply(@NotNull String style, @NotNull Control control) {
		final Display display = control.getDisplay();
		switch (style) {
			case "gray" -> control.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			case "inherit" -> control.setBackground(null);
			case "force-focus" -> control.addListener(SWT.EraseItem, e -> {
				if ((e.detail & SWT.SELECTED) != 0) {
					e.gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_SELECTION));
					e.gc.fillRectangle(0, e.y, ((org.eclipse.swt.widgets.Table)control).getClientArea().width, e.height);
					e.gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
					e.detail &= ~SWT.SELECTED;
				}
			});
			default -> throw new IllegalArgumentException(style);
		}
	}

	/**
	 * Hands the theme's colors to the listener now and whenever the system's colors change, while the control lives.
	 */
	public static void addListener(@NotNull Control control, @NotNull ColorThemeListener listener) {
		final Display display = control.getDisplay();
		final Listener changed = e -> listener.apply(key -> getColor(key, display));
		changed.handleEvent(null);
		display.addListener(SWT.Settings, changed);
		control.addListener(SWT.Dispose, e -> display.removeListener(SWT.Settings, changed));
	}
}
