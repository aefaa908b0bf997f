package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The look the diff panes start with.
 */
final class ThemeSettings {

	final ColorScheme colors;

	ThemeSettings(@NotNull ColorScheme colors) {
		this.colors = colors;
	}
}
