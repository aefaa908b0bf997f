package norterex;

/**
 * Options of the graph layout.
 */
public final class LayoutOptions {
	private final int spacing;
	private final int maxLanes;
	private final int slotCount;
	private final boolean includeFirstParent;
	private final int minRowGap;

	/**
	 * @param spacing    rows a long link stays visible after its start and before its end
	 * @param maxLanes   lanes up to which pinned lanes are honoured
	 * @param slotCount  slots kept free beside a merge for its further parents
	 * @param minRowGap  rows from which on a link is long and hidden in between
	 */
	public LayoutOptions(int spacing, int maxLanes, int slotCount, boolean includeFirstParent, int minRowGap) {
		this.spacing = spacing;
		this.maxLanes = maxLanes;
		this.slotCount = slotCount;
		this.includeFirstParent = includeFirstParent;
		this.minRowGap = minRowGap;
	}

	public int getSpacing() {
		return spacing;
	}

	public int getMaxLanes() {
		return maxLanes;
	}

	public int getSlotCount() {
		return slotCount;
	}

	public boolean includeFirstParent() {
		return includeFirstParent;
	}

	public int getMinRowGap() {
		return minRowGap;
	}
}
