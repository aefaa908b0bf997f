package norterex;

import com.syntevo.q.core.prop.IntProperty;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class AgentBackendDetector
{
	private static final IntProperty promptHistoryPrefs = new PromptHistorySetting();
	private static final Set settingKeys =
			Set.of("repositoryRootPath", "model", "reasoningEffort", "sessionId", "environmentId", "agentConfigDir", "launcherAgentHomeDir", "agentExecutionBranch");

	public static boolean isAgentDirKey(@NotNull String settingKey)
	{
		return settingKey.contains(CommandTokenizer.toVariable("agentConfigDir")) || settingKey.contains(CommandTokenizer.toVariable("launcherAgentHomeDir"));
	}

	public static int getMaxPromptCount()
	{
		return promptHistoryPrefs.getValue();
	}

	@NotNull
	static Set getSettingKeys()
	{
		return settingKeys;
	}

	@NotNull
	private final AgentRegistry backendSource;
	@NotNull
	private final AgentStore sessionFactory;
	private final ConfigNode config;
	@NotNull
	private final Path dataDir;
	@NotNull
	private final Map stateCache;

	public AgentBackendDetector(@NotNull AgentRegistry backendSource, @NotNull AgentStore sessionFactory, @NotNull ConfigNode config, @NotNull Path dataDir)
	{
		this.stateCache = new LinkedHashMap<>();
		this.backendSource = backendSource;
		this.sessionFactory = sessionFactory;
		this.config = config;
		this.dataDir = dataDir;
	}

	@NotNull
	public List getVisibleBackends(long currentTimeMillis)
	{
		List list = new ArrayList();
		for (AgentType h : backendSource.getAgentTypes())
		{
			if (shouldAutoDetect(h, currentTimeMillis))
				list.add(h);
		}

		return List.copyOf(list);
	}

	public boolean shouldAutoDetect(@NotNull AgentType h, long currentTimeMillis)
	{
		ConfigNode configNode = config.getChild("autoDetection");
		ConfigNode configNode2 = configNode != null ? configNode.getChild("ignored") : null;
		if (configNode2 != null && configNode2.get(h.getName(), false))
			return false;

		ConfigNode configNode3 = configNode != null ? configNode.getChild("dismissed") : null;
		if (configNode3 != null && configNode3.contains(h.getName()))
		{
			long l = configNode3.getLong(h.getName(), 0L);
			// a dismissal stays in effect for seven days
			if (currentTimeMillis >= l && currentTimeMillis - l < 604800000L)
				return false;
		}

		return getBackendState(h).getExecutable() == null;
	}

	public void dismissDetection(@NotNull AgentType h, long currentTimeMillis)
	{
		config.getOrCreateChild("autoDetection").getOrCreateChild("dismissed").setLong(h.getName(), currentTimeMillis);
	}

	public void ignoreBackend(@NotNull AgentType h)
	{
		config.getOrCreateChild("autoDetection").getOrCreateChild("ignored").put(h.getName(), true);
	}

	@NotNull
	public AgentConfig getBackendState(@NotNull AgentType h)
	{
		AgentConfig agentConfig = (AgentConfig) stateCache.get(h);
		if (agentConfig == null)
		{
			boolean wasNew = config.getChild(h.getName()) == null;
			agentConfig = sessionFactory.createAgent(h, sessionFactory.loadConfig(h, config), sessionFactory.resolvePath(h, dataDir), sessionFactory.getDefaultOverrides(h));
			sessionFactory.saveSettings(h, agentConfig);
			if (wasNew)
				agentConfig.setPresets(sessionFactory.getBuiltinPresets(h));

			stateCache.put(h, agentConfig);
		}

		return agentConfig;
	}

	public boolean hasRunningAgent()
	{
		for (AgentType h : backendSource.getAgentTypes())
		{
			if (getBackendState(h).isLaunchable())
				return true;
		}

		return false;
	}

	@NotNull
	public List getRunningBackends()
	{
		List list = new ArrayList();
		for (AgentType h : backendSource.getAgentTypes())
		{
			if (getBackendState(h).isLaunchable())
				list.add(h);
		}

		return List.copyOf(list);
	}

	/**
	 * Writes the configuration to {@code ai.yml}.
	 */
	public void save() throws IOException
	{
		config.save();
	}

}
