/*
 * Orders version numbers, and version texts split at '.', '-' and '+' into parts compared from
 * left to right.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Compares version numbers, and version texts such as "0.98.1" part by part, numbers as numbers.
 */
public final class VersionComparator {

	private VersionComparator() {
	}

	public static int compare(int version1, int version2) {
		return Integer.compare(version1, version2);
	}

	static int compare(@NotNull String first, @NotNull String second) {
		final String[] a = first.split("[.\\-+]");
		final String[] b = second.split("[.\\-+]");
		for (int i = 0; i < Math.min(a.length, b.length); i++) {
			// Parts made only of digits compare as BigInteger, so 10 is above 9 and long digit
			// runs cannot overflow; any other pair compares as text.
			final int result = a[i].matches("\\d+") && b[i].matches("\\d+")
					? new java.math.BigInteger(a[i]).compareTo(new java.math.BigInteger(b[i]))
					: a[i].compareTo(b[i]);
			if (result != 0) {
				return result;
			}
		}
		// When the shared parts are all equal, fewer parts sorts first, so 1.0 is below 1.0.1.
		return Integer.compare(a.length, b.length);
	}
}
