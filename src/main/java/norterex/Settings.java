package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The UI state kept in settings.properties of the .norterex folder in the user's home.
 */
public final class Settings {
	@NotNull private final Path file = Path.of(System.getProperty("user.home"), ".norterex", "settings.properties");
	private final Properties properties = new Properties();

	public Settings() {
		if (Files.exists(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				properties.load(in);
			}
			catch (IOException e) {
				Resources.getLogger("norterex.settings").warn("cannot read " + file + ": " + e.getMessage());
			}
		}
	}

	@Nullable
	public synchronized String get(@NotNull String key) {
		return properties.getProperty(key);
	}

	/** Sets the value and writes the file. */
	public synchronized void put(@NotNull String key, @NotNull String value) throws IOException {
		properties.setProperty(key, value);
		Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file)) {
			properties.store(out, null);
		}
	}
}
