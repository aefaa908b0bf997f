/*
 * Singleton debug backend, enabled by a boolean property, that acts as agent type, store, runner
 * and transcript converter at once. Each type-specific method first asserts through checkBackend
 * that the given type is this instance. saveSettings fills blank settings so the backend launches
 * the running JVM on DummyAgentProcess, and getEnvironment puts that class's folder on CLASSPATH
 * so the child JVM can load it. Transcript handling delegates to CodexTranscripts and
 * TranscriptFilters.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DummyAgentBackend implements ResultConverter, ConversionResult, AgentType, AgentStore, AgentStorage, AgentRunner
{
	/**
	 * Read once, when the class initializes.
	 */
	public static final boolean dummyEnabled = AppProperties.getBoolean("debug.dummyAiAgent", false);
	public static final DummyAgentBackend INSTANCE = new DummyAgentBackend();

	/**
	 * Order is kept for choice lists; resolveEffort accepts only these exact, case-sensitive
	 * strings.
	 */
	private static final List<String> REASONING_EFFORTS = List.of("low", "medium", "high", "xhigh");

	private DummyAgentBackend()
	{
	}

	@NotNull
	private String displayName()
	{
		return "Dummy AI";
	}

	@NotNull
	private String reasoningEffortLabel()
	{
		return "Reasoning Effort";
	}

	@NotNull
	private Path resolveCodexFile(@NotNull Path agentConfigDir)
	{
		return agentConfigDir.resolve("codex.md");
	}

	private void applyDefaults(@NotNull CliAgentConfig config)
	{
		// Only missing or blank values are replaced, so values the user entered survive, but the
		// backend is always re-enabled.
		if (config.getExecutable() == null)
			config.setExecutable(getJavaExecutable());

		if (config.getNewArguments().isBlank())
			config.setNewArguments(buildLaunchCommand(3000L));

		if (config.getResumeArguments().isBlank())
			config.setResumeArguments(buildLaunchCommand(3000L));

		if (config.getCleanupArguments().isBlank())
			config.setCleanupArguments(buildLaunchCommand(3000L));

		config.setEnabled(true);
	}

	@NotNull
	private String getDefaultModel()
	{
		return "dummy-model";
	}

	@NotNull
	private String getDefaultEffort()
	{
		return "medium";
	}

	@NotNull
	private List<String> getEffortLevels()
	{
		return REASONING_EFFORTS;
	}

	@NotNull
	private Map<String, String> buildLaunchEnvironment(@NotNull EnvironmentContext context)
	{
		// Folder or archive that holds the compiled DummyAgentProcess class.
		String classFolder = PathUtil.toPathString(Checks.notNull(ClassLocations.getLocation(DummyAgentProcess.class)));
		String key = findEnvKey("CLASSPATH", context.getEnvironment());
		String classPath = context.getEnvironment().get(key);
		// The folder goes first. Example: an inherited CLASSPATH of "lib.jar" on Unix gives
		// "<folder>:lib.jar", and a missing or blank one gives just the folder. The map holds only
		// this one entry.
		return Map.of(key, classPath == null || classPath.isBlank() ? classFolder : classFolder + File.pathSeparator + classPath);
	}

	@NotNull
	private static String buildLaunchCommand(long delayMillis)
	{
		StringBuilder sb = new StringBuilder();
		appendJvmOptions(sb);
		sb.append(DummyAgentProcess.class.getName());
		sb.append(" --delay-millis ").append(delayMillis);
		return sb.toString();
	}

	@NotNull
	private static CliAgentConfig toConfig(@NotNull AgentConfig config)
	{
		return (CliAgentConfig) config;
	}

	@NotNull
	private static Path getJavaExecutable()
	{
		// Uses the java.home property, so the child runs on the same Java installation.
		return Path.of(AppProperties.getString("java.home"), "bin", Os.isWindows() ? "java.exe" : "java");
	}

	private static void appendJvmOptions(@NotNull StringBuilder sb)
	{
		sb.append("-Xms1m -Xmx64m ");
	}

	@NotNull
	private static String findEnvKey(@NotNull String envKey, @NotNull Map<String, String> env)
	{
		// environment variable names are case-insensitive on Windows
		if (Os.isWindows())
		{
			// Returns the existing spelling, such as "ClassPath", so the override replaces that
			// entry instead of adding a second one.
			for (String key : env.keySet())
			{
				if (key.equalsIgnoreCase(envKey))
					return key;
			}
		}

		return envKey;
	}

	@NotNull
	@Override
	public String getName()
	{
		return "dummy";
	}

	@Override
	public void saveSettings(@NotNull AgentType type, @NotNull AgentConfig agent)
	{
		checkBackend(type);
		applyDefaults(toConfig(agent));
	}

	@NotNull
	@Override
	public ConfigNode loadConfig(@NotNull AgentType type, @NotNull ConfigNode config)
	{
		checkBackend(type);
		// Stores settings under the "dummy" child of the given node.
		return config.getOrCreateChild(INSTANCE.getName());
	}

	@NotNull
	@Override
	public Path resolvePath(@NotNull AgentType type, @NotNull Path rawPath)
	{
		checkBackend(type);
		// rawPath is the data directory passed in by AgentBackendDetector; the result points to
		// codex.md inside it.
		return resolveCodexFile(rawPath);
	}

	@NotNull
	@Override
	public ModelSettings getDefaultOverrides(@NotNull AgentType type)
	{
		checkBackend(type);
		// Model "dummy-model", effort "medium"; the two null fields are left unset.
		return new ModelSettings(getDefaultModel(), getDefaultEffort(), null, null);
	}

	@NotNull
	@Override
	public List<String> getReasoningEfforts(@NotNull AgentType type)
	{
		checkBackend(type);
		return getEffortLevels();
	}

	@NotNull
	@Override
	public List<String> getServiceTiers(@NotNull AgentType type)
	{
		checkBackend(type);
		return List.of();
	}

	@NotNull
	@Override
	public List<Integer> getContextWindows(@NotNull AgentType type)
	{
		checkBackend(type);
		return List.of();
	}

	@NotNull
	@Override
	public String resolveEffort(@NotNull AgentType type, @Nullable String requestedEffort)
	{
		checkBackend(type);
		// Example: null, "  " or "extreme" gives "medium", while "high" is kept.
		return requestedEffort == null || requestedEffort.isBlank() || !getEffortLevels().contains(requestedEffort)
				? getDefaultEffort()
				: requestedEffort;
	}

	@Override
	public void collectKeys(@NotNull AgentType type, @NotNull Set<String> keys)
	{
		checkBackend(type);
		// Contributes no keys; it only checks that the set is non-null.
		Checks.notNull(keys);
	}

	@NotNull
	@Override
	public Map<String, String> getEnvironment(@NotNull AgentType type, @NotNull EnvironmentContext context)
	{
		checkBackend(type);
		return buildLaunchEnvironment(context);
	}

	@NotNull
	@Override
	public String sessionTitle(@NotNull AgentType agentType)
	{
		checkBackend(agentType);
		return displayName();
	}

	@NotNull
	@Override
	public String sessionLabel(@NotNull AgentType agentType)
	{
		checkBackend(agentType);
		return reasoningEffortLabel();
	}

	@NotNull
	@Override
	public AgentView startSession(@NotNull AgentType agentType, @NotNull AgentConfig config, @NotNull Executor executor, @NotNull ParentWindow parentWindow)
	{
		checkBackend(agentType);
		return new DummyAgentOptionsPanel(config);
	}

	@NotNull
	@Override
	public SettingsEditor startSessionTask(@NotNull AgentType agentType, @NotNull AgentConfig config, @NotNull Runnable onChange)
	{
		checkBackend(agentType);
		return new ModelAndEffortPanel(config, onChange);
	}

	@NotNull
	@Override
	public OutputFilter getNotificationFilter()
	{
		return OutputFilter.DEFAULT;
	}

	@NotNull
	@Override
	public Transcript fromList(@NotNull List<?> items)
	{
		return CodexTranscripts.toTranscript(items);
	}

	@NotNull
	@Override
	public TranscriptDescriptor toDescriptor(@Nullable String threadId)
	{
		return CodexTranscripts.toDescriptor(threadId);
	}

	@Nullable
	@Override
	public String extractText(@NotNull TranscriptItem item)
	{
		return CodexTranscripts.extractText(item);
	}

	@NotNull
	@Override
	public Transcript applyFilter(@NotNull Transcript transcript, @NotNull EntryFilter filter)
	{
		return TranscriptFilters.apply(transcript, filter);
	}

	@Override
	public boolean isStderrNoise(@NotNull TranscriptItem item)
	{
		return false;
	}

	@NotNull
	@Override
	public ConversionResult convert(@NotNull AgentType agentType)
	{
		checkBackend(agentType);
		// The same singleton also serves as the ConversionResult.
		return this;
	}

	private static void checkBackend(@NotNull AgentType type)
	{
		// Identity comparison; any other AgentType fails the assertion.
		Checks.assertTrue(type == INSTANCE);
	}
}
