package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The window's working session: which agent features it has, the Git commands it runs, and the
 * agent backends.
 */
public final class Session {

	@NotNull
	private final AgentSetup features;
	@NotNull
	private final CommandEvents commandEvents = new CommandEvents();

	public Session(@NotNull AgentSetup features) {
		this.features = features;
	}

	@NotNull
	public AgentSetup getFeatures() {
		return features;
	}

	@NotNull
	public CommandEvents getCommandEvents() {
		return commandEvents;
	}

	@NotNull
	public AgentHost getAgentRegistry() {
		return features.getHost();
	}
}
