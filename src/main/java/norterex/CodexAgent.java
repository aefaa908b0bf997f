/*
 * Holds a Codex agent's launch settings, read once from its config node in the constructor: an
 * argument string, an optional context window, a sandbox mode and a custom working directory. Each
 * setter normalizes where needed, returns early when nothing changed, and otherwise updates both
 * the field and `this.config`, so the in-memory value and the stored node stay in step. One
 * argument string serves both new and resume launches. The agent counts as launchable only when
 * that string has content.
 */
package norterex;

import java.nio.file.Path;
import java.text.ParseException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CodexAgent extends AgentConfig {
	@Nullable
	private String arguments;
	@Nullable
	private Integer contextWindow;
	@NotNull
	private SandboxMode sandboxing;
	@Nullable
	private String customWorkingDirectory;

	CodexAgent(
			@NotNull AgentType type,
			@NotNull AgentStore store,
			@NotNull ConfigNode configNode,
			@NotNull Path directory,
			@NotNull ModelSettings overrides) {
		// The final superclass flag is true only when the config node carries an "executable"
		// entry.
		super(type, store, configNode, directory, overrides, ConfigFields.get("executable", configNode) != null);
		this.arguments = NullableStrings.normalize(configNode.get("arguments", null));
		this.contextWindow = ConfigFields.getOptionalInt("contextWindow", configNode);
		// A missing or unrecognised name falls back to WRITE_RESTRICTED_NO_NETWORK inside
		// fromName.
		this.sandboxing = SandboxMode.fromName(configNode.get("sandboxing", null));
		this.customWorkingDirectory = NullableStrings.normalize(configNode.get("workingDirectory", null));
	}

	@NotNull
	@Override
	public ModelSettings getEffectiveOverrides() {
		ModelSettings overrides = super.getEffectiveOverrides();
		// Model, reasoning effort and service tier come from the superclass, but the fourth slot
		// is always this agent's context window, which may be null.
		return new ModelSettings(overrides.getModel(), overrides.getReasoningEffort(), overrides.getServiceTier(), this.contextWindow);
	}

	@Override
	public boolean isLaunchable() {
		// Being enabled is not enough: a missing or whitespace-only argument string makes the
		// agent unlaunchable.
		return this.isEnabled() && !this.argumentsOrEmpty().isBlank();
	}

	@Override
	public boolean hasArguments(@NotNull LaunchMode mode) {
		// The mode is ignored, so every launch mode gets the same answer.
		return this.isLaunchable();
	}

	@Override
	public boolean hasExecutionBranch(@NotNull LaunchMode mode) throws ParseException {
		// Checks for a variable named agentExecutionBranch among the arguments' tokens; a
		// ParseException from the tokenizer passes straight to the caller.
		return CommandTokenizer.variableNames(this.argumentsOrEmpty()).contains("agentExecutionBranch");
	}

	@NotNull
	@Override
	public String getNewArguments() {
		return this.argumentsOrEmpty();
	}

	@NotNull
	@Override
	public String getResumeArguments() {
		return this.argumentsOrEmpty();
	}

	@NotNull
	String argumentsOrEmpty() {
		return NullableStrings.orEmpty(this.arguments);
	}

	void setArguments(@Nullable String arguments) {
		// The comparison is made after normalizing, so input that normalizes to the stored value
		// causes no config write.
		String normalized = NullableStrings.normalize(arguments);
		if (Objects.equals(this.arguments, normalized)) {
			return;
		}
		this.arguments = normalized;
		ConfigFields.set("arguments", normalized, this.config);
	}

	@Nullable
	Integer getContextWindow() {
		return this.contextWindow;
	}

	void setContextWindow(@Nullable Integer contextWindow) {
		if (Objects.equals(this.contextWindow, contextWindow)) {
			return;
		}
		this.contextWindow = contextWindow;
		ConfigFields.set("contextWindow", contextWindow, this.config);
	}

	@NotNull
	SandboxMode getSandboxing() {
		return this.sandboxing;
	}

	void setSandboxing(@NotNull SandboxMode sandboxing) {
		// Rejects null before any state changes, so a bad call leaves the field and config
		// untouched.
		Objects.requireNonNull(sandboxing);
		if (this.sandboxing == sandboxing) {
			return;
		}
		this.sandboxing = sandboxing;
		// Stores the name string rather than the constant, which is what fromName reads back on
		// the next load.
		this.config.put("sandboxing", sandboxing.getName());
	}

	@NotNull
	String getCustomWorkingDirectory() {
		// Callers get an empty string instead of null when no directory is set.
		return NullableStrings.orEmpty(this.customWorkingDirectory);
	}

	void setCustomWorkingDirectory(@Nullable String workingDirectory) {
		String normalized = NullableStrings.normalize(workingDirectory);
		if (Objects.equals(this.customWorkingDirectory, normalized)) {
			return;
		}
		this.customWorkingDirectory = normalized;
		ConfigFields.set("workingDirectory", normalized, this.config);
	}
}
