package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The colouring of a line or commit by its branch.
 */
public final class LineColoring {
	@Nullable final LineColors colors;
	/** The layer the line is drawn in. */
	final int layer;
	private final int rank;

	LineColoring(@Nullable LineColors colors, int layer, int rank) {
		this.colors = colors;
		this.layer = layer;
		this.rank = rank;
	}

	/** Of two colourings for one line, the one of lower rank wins. */
	public int getRank() {
		return rank;
	}
}
