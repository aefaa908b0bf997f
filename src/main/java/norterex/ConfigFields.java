/*
 * Provides static getters and a setter for single values of a node, turning paths and numbers into
 * and out of the node's raw values. Unreadable input yields null instead of an exception.
 */
package norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Typed access to single values of a {@link ConfigNode}.
 */
public final class ConfigFields {

	private ConfigFields() {
	}

	@Nullable
	public static Object get(@NotNull String key, @NotNull ConfigNode node) {
		return node.getValue(key);
	}

	@Nullable
	public static Path getPath(@NotNull String key, @NotNull ConfigNode node) {
		final String value = NullableStrings.normalize(node.get(key, null));
		try {
			// Returns null for a blank or missing value and for a string that Path.of rejects.
			return value != null ? Path.of(value) : null;
		}
		catch (InvalidPathException e) {
			return null;
		}
	}

	@Nullable
	public static Integer getOptionalInt(@NotNull String key, @NotNull ConfigNode node) {
		final Object value = node.getValue(key);
		if (value instanceof Number n) {
			// Numbers are narrowed with intValue, so 2.9 gives 2.
			return n.intValue();
		}
		try {
			// A string is trimmed first, so " 42 " gives 42, while "4.5" or "x" give null. Any
			// other type, such as a Boolean, gives null.
			return value instanceof String s ? Integer.valueOf(s.trim()) : null;
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Stores a string, path or number; {@code null} removes the key.
	 */
	public static void set(@NotNull String key, @Nullable Object value, @NotNull ConfigNode node) {
		// A path is stored as its string, so the YAML holds a plain scalar that getPath can read
		// back.
		node.setValue(key, value instanceof Path path ? path.toString() : value);
	}
}
