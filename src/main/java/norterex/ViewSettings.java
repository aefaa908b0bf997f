package norterex;

/**
 * The settings of the commit files view: the largest file diff it computes.
 */
public record ViewSettings(long maxDiffSize) {
	public long getMaxDiffSize() {
		return maxDiffSize;
	}
}
