package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The program's settings folder ({@code .norterex} in the user's home folder).
 */
public final class Settings {

	private final Path folder;

	public Settings(@NotNull Path folder) {
		this.folder = folder;
	}

	@NotNull
	public static Settings inUserHome() {
		return new Settings(Path.of(System.getProperty("user.home"), ".norterex"));
	}

	@NotNull
	public Path getFolder() {
		return folder;
	}
}
