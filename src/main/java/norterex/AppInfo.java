package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The program's name as the user sees it.
 */
public final class AppInfo {

	private AppInfo() {
	}

	@NotNull
	public static String getName() {
		return "NorteRex";
	}
}
