package norterex;

/**
 * Where a point of a link lies within its row, in thirds of the row's height.
 */
public enum RowPosition {
	/** The link crosses into the row at its lane. */
	TOP(0),
	/** The link ends above the row's node. */
	END(1),
	/** The link leaves below the row's node. */
	START(2);

	private final int offset;

	RowPosition(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}
}
