package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Strings where {@code null} stands for "not set".
 */
public final class NullableStrings {

	private NullableStrings() {
	}

	@Nullable
	public static String nullIfEmpty(@Nullable String text) {
		return text == null || text.isEmpty() ? null : text;
	}
}
