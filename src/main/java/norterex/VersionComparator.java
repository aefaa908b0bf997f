package norterex;

/**
 * Compares version numbers.
 */
public final class VersionComparator {

	private VersionComparator() {
	}

	public static int compare(int version1, int version2) {
		return Integer.compare(version1, version2);
	}
}
