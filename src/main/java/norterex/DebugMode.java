package norterex;

/**
 * Extra checks while debugging, with {@code -Ddebug.norterex=true}.
 */
public final class DebugMode {
	private DebugMode() {
	}

	public static boolean isEnabled() {
		return Boolean.getBoolean("debug.norterex");
	}
}
