package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the program's loggers by name.
 */
public final class Resources {

	private Resources() {
	}

	@NotNull
	public static ActionLog getLogger(@NotNull String name) {
		return new ActionLog(name);
	}
}
