package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What painting layers share: the grid that places rows and lanes.
 */
public final class GraphSupport {
	@NotNull private final GridLayout grid;

	public GraphSupport(@NotNull GridLayout grid) {
		this.grid = grid;
	}

	@NotNull
	public GridLayout getGrid() {
		return grid;
	}
}
