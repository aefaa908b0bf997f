package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Why a model refresh runs: by itself (NONE), asked quietly (SILENT), or asked by the user (ACTIVE),
 * which also brings the settings and providers up to date.
 */
public enum RefreshMode {
	NONE,
	SILENT,
	ACTIVE;

	@NotNull
	public static RefreshMode merge(@NotNull RefreshMode a, @NotNull RefreshMode b) {
		return a.ordinal() >= b.ordinal() ? a : b;
	}

	public boolean isActive() {
		return this != NONE;
	}
}
