/*
 * Works out which agent backends to offer for auto-detection and which can be launched. It builds
 * each backend's AgentConfig lazily through the AgentStore and keeps it in a per-type cache, so
 * every query goes through getBackendState. The "autoDetection" config node holds "ignored" flags
 * and "dismissed" timestamps. ignoreBackend and dismissDetection write them, and shouldAutoDetect
 * reads them. Those changes, like any others on the config node, reach disk only when save is
 * called.
 */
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
	/**
	 * Shared across instances; PromptHistorySetting declares the range 1 to 100 with a default of
	 * 10.
	 */
	private static final IntProperty promptHistoryPrefs = new PromptHistorySetting();
	/**
	 * Set.of gives an immutable set, so callers of getSettingKeys cannot change it.
	 */
	private static final Set<String> settingKeys =
			Set.of("repositoryRootPath", "model", "reasoningEffort", "sessionId", "environmentId", "agentConfigDir", "launcherAgentHomeDir", "agentExecutionBranch");

	public static boolean usesAgentConfigDir(@NotNull String arguments)
	{
		// Matches the placeholder form produced by CommandTokenizer.toVariable, so a bare name
		// without that form does not count.
		return arguments.contains(CommandTokenizer.toVariable("agentConfigDir")) || arguments.contains(CommandTokenizer.toVariable("launcherAgentHomeDir"));
	}

	public static int getMaxPromptCount()
	{
		return promptHistoryPrefs.getValue();
	}

	@NotNull
	static Set<String> getSettingKeys()
	{
		return settingKeys;
	}

	@NotNull
	private final AgentRegistry backendSource;
	@NotNull
	private final AgentStore store;
	private final ConfigNode config;
	@NotNull
	private final Path dataDir;
	/**
	 * Filled on the first getBackendState call for a type and never emptied here, so later config
	 * edits do not rebuild a cached entry.
	 */
	@NotNull
	private final Map<AgentType, AgentConfig> stateCache;

	public AgentBackendDetector(@NotNull AgentRegistry backendSource, @NotNull AgentStore store, @NotNull ConfigNode config, @NotNull Path dataDir)
	{
		this.stateCache = new LinkedHashMap<>();
		this.backendSource = backendSource;
		this.store = store;
		this.config = config;
		this.dataDir = dataDir;
	}

	@NotNull
	public List<AgentType> getVisibleBackends(long currentTimeMillis)
	{
		List<AgentType> list = new ArrayList<>();
		for (AgentType type : backendSource.getAgentTypes())
		{
			if (shouldAutoDetect(type, currentTimeMillis))
				list.add(type);
		}

		// Immutable snapshot, in the registry's order.
		return List.copyOf(list);
	}

	/**
	 * An ignored flag always wins. A dismissal suppresses the type only inside its window.
	 * Otherwise the type is offered only when it has no executable configured.
	 */
	public boolean shouldAutoDetect(@NotNull AgentType type, long currentTimeMillis)
	{
		ConfigNode autoDetection = config.getChild("autoDetection");
		ConfigNode ignored = autoDetection != null ? autoDetection.getChild("ignored") : null;
		if (ignored != null && ignored.get(type.getName(), false))
			return false;

		ConfigNode dismissed = autoDetection != null ? autoDetection.getChild("dismissed") : null;
		if (dismissed != null && dismissed.contains(type.getName()))
		{
			// Example: dismissed at 1000 ms, then checked at 1000+604799999 gives false, and
			// checked at 1000+604800000 falls through. A timestamp later than currentTimeMillis
			// never suppresses.
			long dismissedAt = dismissed.getLong(type.getName(), 0L);
			// a dismissal stays in effect for seven days
			if (currentTimeMillis >= dismissedAt && currentTimeMillis - dismissedAt < 604800000L)
				return false;
		}

		// This may create, default and cache the backend's state as a side effect.
		return getBackendState(type).getExecutable() == null;
	}

	public void dismissDetection(@NotNull AgentType type, long currentTimeMillis)
	{
		// A later dismissal overwrites the timestamp and restarts the seven-day window.
		config.getOrCreateChild("autoDetection").getOrCreateChild("dismissed").setLong(type.getName(), currentTimeMillis);
	}

	public void ignoreBackend(@NotNull AgentType type)
	{
		config.getOrCreateChild("autoDetection").getOrCreateChild("ignored").put(type.getName(), true);
	}

	@NotNull
	public AgentConfig getBackendState(@NotNull AgentType type)
	{
		AgentConfig agentConfig = stateCache.get(type);
		if (agentConfig == null)
		{
			// Checked before loadConfig runs, because loadConfig may create this child (the dummy
			// store uses getOrCreateChild), which would make every type look old.
			boolean wasNew = config.getChild(type.getName()) == null;
			agentConfig = store.createAgent(type, store.loadConfig(type, config), store.resolvePath(type, dataDir), store.getDefaultOverrides(type));
			// Runs on every first load so the store can fill blank defaults. Built-in presets are
			// seeded only for a type that had no config node.
			store.saveSettings(type, agentConfig);
			if (wasNew)
				agentConfig.setPresets(store.getBuiltinPresets(type));

			stateCache.put(type, agentConfig);
		}

		return agentConfig;
	}

	public boolean hasLaunchableAgent()
	{
		for (AgentType type : backendSource.getAgentTypes())
		{
			// Stops at the first launchable type, so types after it are not loaded.
			if (getBackendState(type).isLaunchable())
				return true;
		}

		return false;
	}

	@NotNull
	public List<AgentType> getLaunchableBackends()
	{
		List<AgentType> list = new ArrayList<>();
		for (AgentType type : backendSource.getAgentTypes())
		{
			if (getBackendState(type).isLaunchable())
				list.add(type);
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
