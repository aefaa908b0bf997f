/*
 * Answers platform checks by prefix matches on the os.name system property. The property is read
 * once and lowercased when the class loads.
 */
package norterex;

import java.util.Locale;

/**
 * The operating system NorteRex runs on.
 */
public final class Os {

	/**
	 * A missing property becomes an empty string, so every check returns false.
	 */
	private static final String NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

	private Os() {
	}

	public static boolean isWindows() {
		return NAME.startsWith("windows");
	}

	public static boolean isLinux() {
		return NAME.startsWith("linux");
	}

	public static boolean isMacOS() {
		return NAME.startsWith("mac");
	}
}
