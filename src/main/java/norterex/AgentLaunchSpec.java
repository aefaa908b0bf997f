/*
 * Holds, unchanged, what auto-configuration proposes for an agent: the executable path, the
 * argument and cleanup argument strings, the model, and an optional reasoning effort. All fields
 * are final and are read only through package-private getters.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings auto-configuration proposes for an agent.
 */
final class AgentLaunchSpec {

	@NotNull
	private final Path executable;
	@NotNull
	private final String arguments;
	@NotNull
	private final String cleanupArguments;
	@NotNull
	private final String model;
	/**
	 * The only nullable setting; callers must handle its absence.
	 */
	@Nullable
	private final String reasoningEffort;

	AgentLaunchSpec(@NotNull Path executable, @NotNull String arguments, @NotNull String cleanupArguments, @NotNull String model,
	                @Nullable String reasoningEffort) {
		this.executable = executable;
		this.arguments = arguments;
		this.cleanupArguments = cleanupArguments;
		this.model = model;
		this.reasoningEffort = reasoningEffort;
	}

	@NotNull
	Path getExecutable() {
		return executable;
	}

	@NotNull
	String getArguments() {
		return arguments;
	}

	@NotNull
	String getCleanupArguments() {
		return cleanupArguments;
	}

	@NotNull
	String getModel() {
		return model;
	}

	@Nullable
	String getReasoningEffort() {
		return reasoningEffort;
	}
}
