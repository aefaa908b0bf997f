package norterex;

import java.util.Locale;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Ids as they appear in file names: the lower-case UUID text.
 */
public final class FileSafeIds {

	private FileSafeIds() {
	}

	@NotNull
	public static String toFileSafeId(@NotNull UUID id) {
		return id.toString();
	}

	/**
	 * @throws IllegalArgumentException when the text is no id in file form
	 */
	@NotNull
	public static UUID fromFileSafeId(@NotNull String id) {
		final UUID uuid = UUID.fromString(id);
		if (!uuid.toString().equals(id.toLowerCase(Locale.ROOT))) {
			throw new IllegalArgumentException("Invalid id: " + id);
		}
		return uuid;
	}
}
