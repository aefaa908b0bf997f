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
	public static final boolean dummyEnabled = AppProperties.getBoolean("debug.dummyAiAgent", false);
	public static final DummyAgentBackend INSTANCE = new DummyAgentBackend();

	private static final List reasoningEfforts = List.of("low", "medium", "high", "xhigh");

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
	private List getEffortLevels()
	{
		return reasoningEfforts;
	}

	@NotNull
	private Map buildLaunchEnvironment(@NotNull EnvironmentContext spec)
	{
		String str = PathUtil.toPathString(Checks.notNull(ClassLocations.getLocation(DummyAgentProcess.class)));
		String str2 = findEnvKey("CLASSPATH", spec.getEnvironment());
		String str3 = (String) spec.getEnvironment().get(str2);
		return Map.of(str2, str3 == null || str3.isBlank() ? str : str + File.pathSeparator + str3);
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
		return Path.of(AppProperties.getString("java.home"), "bin", Os.isWindows() ? "java.exe" : "java");
	}

	private static void appendJvmOptions(@NotNull StringBuilder sb)
	{
		sb.append("-Xms1m -Xmx64m ");
	}

	@NotNull
	private static String findEnvKey(@NotNull String envKey, @NotNull Map env)
	{
		// environment variable names are case-insensitive on Windows
		if (Os.isWindows())
		{
			for (String s : (Set<String>) env.keySet())
			{
				if (s.equalsIgnoreCase(envKey))
					return s;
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
	public void saveSettings(@NotNull AgentType h, @NotNull AgentConfig agentConfig)
	{
		checkBackend(h);
		applyDefaults(toConfig(agentConfig));
	}

	@NotNull
	@Override
	public ConfigNode loadConfig(@NotNull AgentType h, @NotNull ConfigNode configNode)
	{
		checkBackend(h);
		return configNode.getOrCreateChild(INSTANCE.getName());
	}

	@NotNull
	@Override
	public Path resolvePath(@NotNull AgentType h, @NotNull Path path)
	{
		checkBackend(h);
		return resolveCodexFile(path);
	}

	@NotNull
	@Override
	public ModelSettings getDefaultOverrides(@NotNull AgentType h)
	{
		checkBackend(h);
		return new ModelSettings(getDefaultModel(), getDefaultEffort(), null, null);
	}

	@NotNull
	@Override
	public List getSupportedFlags(@NotNull AgentType h)
	{
		checkBackend(h);
		return getEffortLevels();
	}

	@NotNull
	@Override
	public List getModelAliases(@NotNull AgentType h)
	{
		checkBackend(h);
		return List.of();
	}

	@NotNull
	@Override
	public List getServiceTiers(@NotNull AgentType h)
	{
		checkBackend(h);
		return List.of();
	}

	@NotNull
	@Override
	public String resolveEffort(@NotNull AgentType h, @Nullable String requestedEffort)
	{
		checkBackend(h);
		return requestedEffort == null || requestedEffort.isBlank() || !getEffortLevels().contains(requestedEffort)
				? getDefaultEffort()
				: requestedEffort;
	}

	@Override
	public void collectKeys(@NotNull AgentType h, @NotNull Set set)
	{
		checkBackend(h);
		Checks.notNull(set);
	}

	@NotNull
	@Override
	public Map readEntries(@NotNull AgentType h, @NotNull EnvironmentContext env)
	{
		checkBackend(h);
		return buildLaunchEnvironment(env);
	}

	@NotNull
	@Override
	public String sessionTitle(@NotNull AgentType h)
	{
		checkBackend(h);
		return displayName();
	}

	@NotNull
	@Override
	public String sessionLabel(@NotNull AgentType h)
	{
		checkBackend(h);
		return reasoningEffortLabel();
	}

	@NotNull
	@Override
	public AgentView startSession(@NotNull AgentType h, @NotNull AgentConfig session, @NotNull Executor executor, @NotNull ParentWindow control)
	{
		checkBackend(h);
		return new DummyAgentOptionsPanel(session);
	}

	@NotNull
	@Override
	public SettingsEditor startSessionTask(@NotNull AgentType h, @NotNull AgentConfig session, @NotNull Runnable onChange)
	{
		checkBackend(h);
		return new ModelAndEffortPanel(session, onChange);
	}

	@NotNull
	@Override
	public OutputFilter getNotificationFilter()
	{
		return OutputFilter.DEFAULT;
	}

	@NotNull
	@Override
	public Transcript fromList(@NotNull List items)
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
	public Transcript applyFilter(@NotNull Transcript set, @NotNull EntryFilter piece)
	{
		return TranscriptFilters.apply(set, piece);
	}

	@Override
	public boolean isStderrNoise(@NotNull TranscriptItem item)
	{
		return false;
	}

	@NotNull
	@Override
	public ConversionResult convert(@NotNull AgentType h)
	{
		checkBackend(h);
		return this;
	}

	private static void checkBackend(@NotNull AgentType h)
	{
		Checks.assertTrue(h == INSTANCE);
	}
}
