package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the theme's colors, when added and again when the system's colors change.
 */
@FunctionalInterface
interface ColorThemeListener {

	void apply(@NotNull Palette colors);

	@FunctionalInterface
	interface Palette {
		@Nullable
		Color getColor(@NotNull String key);
	}
}
