/*
 * Pairs a line colour with a darker accent derived from it. Its static helpers tolerate null
 * colours when painting.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colours of a line: its own and a darker accent for hovering.
 */
public final class LineColors {
	@NotNull private final Color color;
	@NotNull private final Color accent;

	private LineColors(@NotNull Color color, @NotNull Color accent) {
		this.color = color;
		this.accent = accent;
	}

	@NotNull
	public static LineColors of(@NotNull Color color) {
		// Each RGB channel is scaled to three quarters with integer division, and alpha is kept;
		// for example 200,100,51 gives 150,75,38.
		return new LineColors(color, new Color(color.getRed() * 3 / 4, color.getGreen() * 3 / 4, color.getBlue() * 3 / 4, color.getAlpha()));
	}

	@NotNull
	public Color getColor() {
		return color;
	}

	@NotNull
	public Color getAccentColor() {
		return accent;
	}

	@Nullable
	public static Color pickColor(@Nullable LineColors colors, boolean hovered) {
		// A null pair gives null; hovering picks the accent.
		return colors == null ? null : hovered ? colors.accent : colors.color;
	}

	@Nullable
	public static Color toColor(@Nullable LineColors colors) {
		return colors != null ? colors.color : null;
	}
}
