package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the composer's menus offer for an agent, taken from its configuration when the state is shown.
 */
final class PromptDetails {

	@NotNull
	private final AgentType agentType;
	@NotNull
	private final List<AgentPreset> presets;
	@NotNull
	private final List<String> models;
	@NotNull
	private final List<String> serviceTiers;
	@NotNull
	private final List<Integer> contextWindows;
	@NotNull
	private final List<GlobalPrompt> recentPrompts;
	@NotNull
	private final List<GlobalPrompt> globalPrompts;
	@NotNull
	private final ModelSettings defaults;

	PromptDetails(@NotNull AgentConfig config, @NotNull List<GlobalPrompt> recentPrompts) {
		agentType = config.getType();
		presets = config.getPresets();
		models = config.getModelChoices();
		serviceTiers = config.getServiceTiers();
		contextWindows = config.getContextWindows();
		this.recentPrompts = recentPrompts;
		globalPrompts = config.getGlobalPrompts();
		defaults = config.getResolvedOverrides();
	}

	@NotNull
	AgentType getAgentType() {
		return agentType;
	}

	@NotNull
	List<AgentPreset> getPresets() {
		return presets;
	}

	@NotNull
	List<String> getModels() {
		return models;
	}

	@NotNull
	List<String> getServiceTiers() {
		return serviceTiers;
	}

	@NotNull
	List<Integer> getContextWindows() {
		return contextWindows;
	}

	/**
	 * @return the prompts run in the repository, newest first
	 */
	@NotNull
	List<GlobalPrompt> getRecentPrompts() {
		return recentPrompts;
	}

	@NotNull
	List<GlobalPrompt> getGlobalPrompts() {
		return globalPrompts;
	}

	/**
	 * @return the settings a new composer starts with
	 */
	@NotNull
	ModelSettings getDefaults() {
		return defaults;
	}
}
