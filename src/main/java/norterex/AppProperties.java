/*
 * Reads optional settings from JVM system properties, giving null or a caller's default when a key
 * is unset.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Advanced settings given as Java system properties ({@code -Dkey=value}).
 */
public final class AppProperties {

	private AppProperties() {
	}

	public static boolean getBoolean(@NotNull String key, boolean defaultValue) {
		final String value = System.getProperty(key);
		// The value is trimmed, so " TRUE " reads as true, but a set value such as "yes" reads as
		// false rather than the default.
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	@Nullable
	public static String getString(@NotNull String key) {
		return System.getProperty(key);
	}
}
