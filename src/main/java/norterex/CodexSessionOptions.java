/*
 * Holds the values a Codex run is started with, and they cannot change after construction. The
 * working directory, input, model and effort are required, while the service tier and thread id
 * may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The thread and turn parameters of a Codex app-server run.
 */
public final class CodexSessionOptions {

	@NotNull
	private final String workingDirectory;
	@NotNull
	private final String input;
	@NotNull
	private final String model;
	@NotNull
	private final String effort;
	@Nullable
	private final String serviceTier;
	@Nullable
	private final String threadId;

	/**
	 * Stores the arguments as given, with no check for null or blank text, so the annotations are
	 * the only guard on the required values.
	 */
	public CodexSessionOptions(@NotNull String workingDirectory, @NotNull String input, @NotNull String model, @NotNull String effort,
	                           @Nullable String serviceTier, @Nullable String threadId) {
		this.workingDirectory = workingDirectory;
		this.input = input;
		this.model = model;
		this.effort = effort;
		this.serviceTier = serviceTier;
		this.threadId = threadId;
	}

	@NotNull
	public String getWorkingDirectory() {
		return workingDirectory;
	}

	@NotNull
	public String getInput() {
		return input;
	}

	@NotNull
	public String getModel() {
		return model;
	}

	@NotNull
	public String getEffort() {
		return effort;
	}

	@Nullable
	public String getServiceTier() {
		return serviceTier;
	}

	@Nullable
	public String getThreadId() {
		return threadId;
	}
}
