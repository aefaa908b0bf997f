package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The colours of lines that belong to no branch.
 */
public final class LineColorManager {
	@NotNull private final LineColors defaultColors;

	public LineColorManager(@NotNull LineColors defaultColors) {
		this.defaultColors = defaultColors;
	}

	@NotNull
	public LineColors getDefaultColors() {
		return defaultColors;
	}
}
