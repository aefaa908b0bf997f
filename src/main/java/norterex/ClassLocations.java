/*
 * Finds where a class was loaded from by turning its protection domain's code source URL into a
 * Path, returning null when there is no code source or the URL is not a valid URI.
 */
package norterex;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.security.CodeSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassLocations {

	private ClassLocations() {
	}

	/**
	 * @return the class folder or jar the class was loaded from
	 */
	@Nullable
	public static Path getLocation(@NotNull Class<?> type) {
		final CodeSource source = type.getProtectionDomain().getCodeSource();
		try {
			return source != null ? Path.of(source.getLocation().toURI()) : null;
		}
		catch (URISyntaxException e) {
			return null;
		}
	}
}
