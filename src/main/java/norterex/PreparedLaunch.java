package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A process ready to start: command line, working directory, the prompt shown for the run, the text
 * for its standard input, and the variables added to the inherited environment.
 */
public final class PreparedLaunch {

	@NotNull
	private final List<String> command;
	@Nullable
	private final Path directory;
	@NotNull
	private final String prompt;
	@NotNull
	private final String input;
	@NotNull
	private final Map<String, String> environment;

	public PreparedLaunch(@NotNull List<String> command, @Nullable Path directory, @NotNull String prompt, @NotNull String input,
	                      @NotNull Map<String, String> environment) {
		this.command = List.copyOf(command);
		this.directory = directory;
		this.prompt = prompt;
		this.input = input;
		this.environment = Map.copyOf(environment);
	}

	@NotNull
	public List<String> getCommand() {
		return command;
	}

	@Nullable
	public Path getDirectory() {
		return directory;
	}

	@NotNull
	public String getInput() {
		return input;
	}

	@NotNull
	public Map<String, String> getEnvironment() {
		return environment;
	}

	/**
	 * Starts the process; its standard error is read separately.
	 */
	@NotNull
	Process start() throws java.io.IOException {
		final ProcessBuilder builder = new ProcessBuilder(command);
		if (directory != null) {
			builder.directory(directory.toFile());
		}
		builder.environment().putAll(environment);
		return builder.start();
	}
}
