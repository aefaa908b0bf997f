/*
 * Small helpers that convert between null, empty and blank strings, and count one character in a
 * string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NullableStrings {

	private NullableStrings() {
	}

	/**
	 * @return the trimmed text, or {@code null} when it is null or blank
	 */
	@Nullable
	public static String normalize(@Nullable String value) {
		return value == null || value.isBlank() ? null : value.trim();
	}

	@NotNull
	public static String orEmpty(@Nullable String value) {
		return value != null ? value : "";
	}

	@Nullable
	public static String emptyToNull(@Nullable String value) {
		// Unlike normalize, this keeps blank strings such as " " and does not trim them.
		return value == null || value.isEmpty() ? null : value;
	}

	public static int count(@NotNull String value, char character) {
		// The long count from the stream is cast to int.
		return (int)value.chars().filter(c -> c == character).count();
	}
}
