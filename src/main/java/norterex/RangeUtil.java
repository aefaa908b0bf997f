package norterex;

/**
 * Range checks.
 */
public final class RangeUtil {

	private RangeUtil() {
	}

	/**
	 * @return whether {@code value} lies in {@code [min, max]}; note the order of the arguments
	 */
	public static boolean inRange(char min, char value, char max) {
		return min <= value && value <= max;
	}
}
