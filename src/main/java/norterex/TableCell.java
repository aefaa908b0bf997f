package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A place in the graph table: the row and the graph lane (-1 right of the graph).
 */
public final class TableCell {
	@Nullable public final Object row;
	public final int lane;

	public TableCell(@Nullable Object row, int lane) {
		this.row = row;
		this.lane = lane;
	}
}
