/*
 * Splits a string on '/' into parts and rejects empty parts, ".", ".." and any backslash. resolve
 * then appends the parts to a root one by one.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A '/'-separated path below some root, without "." or ".." parts.
 */
public final class RelativePath {

	@NotNull
	private final List<String> parts;

	private RelativePath(@NotNull List<String> parts) {
		this.parts = parts;
	}

	@NotNull
	public static RelativePath of(@NotNull String path) {
		// An empty string gives no parts and resolves to the root itself. split drops trailing
		// empty strings, so "a/" is accepted as "a", while "/a" and "a//b" are rejected.
		final List<String> parts = path.isEmpty() ? List.of() : List.of(path.split("/"));
		for (String part : parts) {
			if (part.isEmpty() || part.equals(".") || part.equals("..") || part.contains("\\")) {
				throw new IllegalArgumentException("Invalid relative path: " + path);
			}
		}
		return new RelativePath(parts);
	}

	@NotNull
	public static Path resolve(@NotNull Path root, @NotNull RelativePath path) {
		Path result = root;
		for (String part : path.parts) {
			result = result.resolve(part);
		}
		return result;
	}
}
