/*
 * Implements AgentHost by offering exactly one agent type, the shared DummyAgentBackend instance,
 * and forwarding each per-type call to that instance unchanged, together with the AgentType
 * argument it was given. findAgentType is the only method with logic of its own, comparing the
 * requested name with the backend's name.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * The Dummy backend alone as the agents of a test, whether or not debug.dummyAiAgent was set when
 * the backend class was loaded (other tests check the registry without it).
 */
final class DummyHost implements AgentHost {

	/**
	 * Every method delegates to this one instance, so all DummyHost objects share a single backend
	 * object.
	 */
	private static final DummyAgentBackend DUMMY = DummyAgentBackend.INSTANCE;

	@Override
	public List<AgentType> getAgentTypes() {
		// The immutable list holds only the dummy backend, so code that enumerates agent types
		// sees a single choice.
		return List.of(DUMMY);
	}

	@Override
	public AgentType findAgentType(String name) {
		// Any other name, including null, yields null rather than an exception, because
		// String.equals returns false for null.
		return DUMMY.getName().equals(name) ? DUMMY : null;
	}

	@Override
	public void saveSettings(AgentType type, AgentConfig agent) {
		// The type argument is passed through as is; getAgentTypes only offers the dummy, but any
		// type handed in here still reaches the backend unchanged.
		DUMMY.saveSettings(type, agent);
	}

	@Override
	public ConfigNode loadConfig(AgentType type, ConfigNode config) {
		return DUMMY.loadConfig(type, config);
	}

	@Override
	public Path resolvePath(AgentType type, Path rawPath) {
		return DUMMY.resolvePath(type, rawPath);
	}

	@Override
	public ModelSettings getDefaultOverrides(AgentType type) {
		return DUMMY.getDefaultOverrides(type);
	}

	@Override
	public List<String> getReasoningEfforts(AgentType type) {
		return DUMMY.getReasoningEfforts(type);
	}

	@Override
	public List<String> getServiceTiers(AgentType type) {
		return DUMMY.getServiceTiers(type);
	}

	@Override
	public List<Integer> getContextWindows(AgentType type) {
		return DUMMY.getContextWindows(type);
	}

	@Override
	public String resolveEffort(AgentType type, String effort) {
		return DUMMY.resolveEffort(type, effort);
	}

	@Override
	public void collectKeys(AgentType type, Set<String> output) {
		DUMMY.collectKeys(type, output);
	}

	@Override
	public Map<String, String> getEnvironment(AgentType type, EnvironmentContext context) {
		return DUMMY.getEnvironment(type, context);
	}

	@Override
	public ConversionResult convert(AgentType type) {
		return DUMMY.convert(type);
	}

	@Override
	public String sessionTitle(AgentType type) {
		return DUMMY.sessionTitle(type);
	}

	@Override
	public String sessionLabel(AgentType type) {
		return DUMMY.sessionLabel(type);
	}

	@Override
	public AgentView startSession(AgentType type, AgentConfig config, Executor executor, ParentWindow window) {
		// The caller's executor and parent window go straight to the backend, so the host adds no
		// threading of its own.
		return DUMMY.startSession(type, config, executor, window);
	}

	@Override
	public SettingsEditor startSessionTask(AgentType type, AgentConfig config, Runnable onConfigured) {
		return DUMMY.startSessionTask(type, config, onConfigured);
	}
}
