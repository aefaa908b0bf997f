package norterex;

/**
 * Painting attributes of a link: the index of the branch whose colour it takes.
 */
public final class LinkAttributes {
	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
