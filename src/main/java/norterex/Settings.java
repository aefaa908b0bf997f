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
 * The program's settings folder ({@code .norterex} in the user's home folder), and the UI state
 * kept in its {@code settings.properties}.
 */
public final class Settings {

	private static final java.util.Map<Path, Settings> INSTANCES = new java.util.concurrent.ConcurrentHashMap<>();

	private final Path folder;
	private final Properties properties = new Properties();

	public Settings(@NotNull Path folder) {
		this.folder = folder;
		final Path file = folder.resolve("settings.properties");
		if (Files.exists(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				properties.load(in);
			}
			catch (IOException e) {
				Resources.getLogger("norterex.settings").warn("cannot read " + file + ": " + e.getMessage());
			}
		}
	}

	/**
	 * @return the settings of the folder in the current user home, one instance per folder, so that
	 * no part of the program overwrites what another has stored
	 */
	@NotNull
	public static Settings inUserHome() {
		return INSTANCES.computeIfAbsent(Path.of(System.getProperty("user.home"), ".norterex"), Settings::new);
	}

	@NotNull
	public Path getFolder() {
		return folder;
	}

	@Nullable
	public synchronized String get(@NotNull String key) {
		return properties.getProperty(key);
	}

	public synchronized boolean getBoolean(@NotNull String key, boolean defaultValue) {
		final String value = properties.getProperty(key);
		return value != null ? Boolean.parseBoolean(value) : defaultValue;
	}

	public synchronized int getInt(@NotNull String key, int defaultValue) {
		try {
			return Integer.parseInt(properties.getProperty(key, String.valueOf(defaultValue)));
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setBoolean(@NotNull String key, boolean value) {
		putLogged(key, String.valueOf(value));
	}

	public void setInt(@NotNull String key, int value) {
		putLogged(key, String.valueOf(value));
	}

	private void putLogged(@NotNull String key, @NotNull String value) {
		try {
			put(key, value);
		}
		catch (IOException e) {
			Resources.getLogger("norterex.settings").warn("cannot write " + key + ": " + e.getMessage());
		}
	}

	/** Sets the value and writes the file. */
	public synchronized void put(@NotNull String key, @NotNull String value) throws IOException {
		properties.setProperty(key, value);
		Files.createDirectories(folder);
		try (OutputStream out = Files.newOutputStream(folder.resolve("settings.properties"))) {
			properties.store(out, null);
		}
	}
}
