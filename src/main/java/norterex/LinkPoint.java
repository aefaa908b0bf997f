package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A point of a link's path: its lane at a row.
 */
public final class LinkPoint {
	private final int row;
	private final int lane;
	@NotNull private final RowPosition position;

	LinkPoint(int row, int lane, @NotNull RowPosition position) {
		this.row = row;
		this.lane = lane;
		this.position = position;
	}

	public int getRow() {
		return row;
	}

	public int getLane() {
		return lane;
	}

	@NotNull
	public RowPosition getPosition() {
		return position;
	}
}
