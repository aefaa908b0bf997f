/*
 * One shared instance serves as every agent interface this class implements; each method taking an
 * AgentType first asserts it is that instance, and otherwise throws IllegalStateException. Its
 * settings live in a child config node named "claude", its file path resolves to claude.md under
 * the given folder, and its defaults are model "sonnet" at "medium" effort. The preferences page
 * is a ClaudeSettingsPanel and startSessionTask returns a ModelAndEffortPanel. Transcripts are
 * built by CodexTranscripts, and only standard output lines count as text.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Claude CLI as a generic command-line agent: its new and resume arguments are run like the Dummy
 * agent's, with the prompt on standard input and plain text on standard output.
 */
public final class ClaudeAgentBackend implements ResultConverter, ConversionResult, AgentType, AgentStore, AgentStorage, AgentRunner {

	public static final ClaudeAgentBackend INSTANCE = new ClaudeAgentBackend();

	/**
	 * The only accepted efforts; resolveEffort checks against this list.
	 */
	private static final List<String> REASONING_EFFORTS = List.of("low", "medium", "high");

	private ClaudeAgentBackend() {
	}

	@NotNull
	@Override
	public String getName() {
		return "claude";
	}

	@Override
	public void saveSettings(@NotNull AgentType type, @NotNull AgentConfig agent) {
		// Only checks the type; nothing is stored here.
		checkBackend(type);
	}

	@NotNull
	@Override
	public ConfigNode loadConfig(@NotNull AgentType type, @NotNull ConfigNode config) {
		checkBackend(type);
		// Gets or creates the config child named after getName, "claude".
		return config.getOrCreateChild(getName());
	}

	@NotNull
	@Override
	public Path resolvePath(@NotNull AgentType type, @NotNull Path rawPath) {
		checkBackend(type);
		return rawPath.resolve("claude.md");
	}

	@NotNull
	@Override
	public ModelSettings getDefaultOverrides(@NotNull AgentType type) {
		checkBackend(type);
		return new ModelSettings("sonnet", "medium", null, null);
	}

	@NotNull
	@Override
	public List<String> getReasoningEfforts(@NotNull AgentType type) {
		checkBackend(type);
		return REASONING_EFFORTS;
	}

	@NotNull
	@Override
	public List<String> getServiceTiers(@NotNull AgentType type) {
		checkBackend(type);
		return List.of();
	}

	@NotNull
	@Override
	public List<Integer> getContextWindows(@NotNull AgentType type) {
		checkBackend(type);
		return List.of();
	}

	@NotNull
	@Override
	public String resolveEffort(@NotNull AgentType type, @Nullable String effort) {
		checkBackend(type);
		// Anything outside the list falls back to "medium": null gives "medium", "High" gives
		// "medium" because the match is case-sensitive, and "low" stays "low".
		return effort == null || !REASONING_EFFORTS.contains(effort) ? "medium" : effort;
	}

	@Override
	public void collectKeys(@NotNull AgentType type, @NotNull Set<String> keys) {
		checkBackend(type);
	}

	@NotNull
	@Override
	public Map<String, String> getEnvironment(@NotNull AgentType type, @NotNull EnvironmentContext context) {
		checkBackend(type);
		return Map.of();
	}

	@NotNull
	@Override
	public String sessionTitle(@NotNull AgentType agentType) {
		checkBackend(agentType);
		return "Claude";
	}

	@NotNull
	@Override
	public String sessionLabel(@NotNull AgentType agentType) {
		checkBackend(agentType);
		return "Reasoning Effort";
	}

	@NotNull
	@Override
	public AgentView startSession(@NotNull AgentType agentType, @NotNull AgentConfig config, @NotNull Executor completionExecutor,
	                              @NotNull ParentWindow parentWindow) {
		checkBackend(agentType);
		// The config must be a CliAgentConfig, or the cast throws ClassCastException.
		return new ClaudeSettingsPanel((CliAgentConfig)config, parentWindow);
	}

	@NotNull
	@Override
	public SettingsEditor startSessionTask(@NotNull AgentType agentType, @NotNull AgentConfig config, @NotNull Runnable onConfigured) {
		checkBackend(agentType);
		return new ModelAndEffortPanel(config, onConfigured);
	}

	@NotNull
	@Override
	public OutputFilter getNotificationFilter() {
		return OutputFilter.DEFAULT;
	}

	@NotNull
	@Override
	public Transcript fromList(@NotNull List<?> items) {
		return CodexTranscripts.toTranscript(items);
	}

	@NotNull
	@Override
	public TranscriptDescriptor toDescriptor(@Nullable String serializedDescriptor) {
		return new TranscriptDescriptor(NullableStrings.normalize(serializedDescriptor));
	}

	/**
	 * Claude answers in plain text: each output line is text.
	 */
	@Nullable
	@Override
	public String extractText(@NotNull TranscriptItem item) {
		// Standard error items give null, so only standard output contributes text.
		return item.getChannel() == OutputChannel.STDOUT ? item.getText() : null;
	}

	@NotNull
	@Override
	public Transcript applyFilter(@NotNull Transcript transcript, @NotNull EntryFilter filter) {
		return TranscriptFilters.apply(transcript, filter);
	}

	@Override
	public boolean isStderrNoise(@NotNull TranscriptItem item) {
		// No standard error item is treated as noise.
		return false;
	}

	@NotNull
	@Override
	public ConversionResult convert(@NotNull AgentType agentType) {
		checkBackend(agentType);
		// The instance itself is the conversion result.
		return this;
	}

	private static void checkBackend(@NotNull AgentType type) {
		// Compared by identity; the private constructor leaves INSTANCE as the only instance.
		Checks.assertTrue(type == INSTANCE);
	}
}
