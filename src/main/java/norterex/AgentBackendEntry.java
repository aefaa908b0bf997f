/*
 * Stores one backend object under each role interface it implements, so the registry can reach
 * settings, storage and sessions through separate getters. The conversion result is computed once,
 * when the entry is built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One backend in the registry, seen in each of its roles.
 */
public final class AgentBackendEntry {

	@NotNull
	private final AgentType type;
	@NotNull
	private final AgentStore settings;
	@NotNull
	private final AgentStorage storage;
	@NotNull
	private final AgentRunner sessions;
	@NotNull
	private final ConversionResult conversion;

	/**
	 * Private, with of as the only way in, so all role fields hold the same object.
	 */
	private AgentBackendEntry(@NotNull AgentType type, @NotNull AgentStore settings, @NotNull AgentStorage storage,
	                          @NotNull AgentRunner sessions, @NotNull ConversionResult conversion) {
		this.type = type;
		this.settings = settings;
		this.storage = storage;
		this.sessions = sessions;
		this.conversion = conversion;
	}

	@NotNull
	public static <T extends AgentType & AgentStore & AgentStorage & AgentRunner & ResultConverter> AgentBackendEntry of(@NotNull T backend) {
		// convert runs here, once; getConversion hands back this result afterwards.
		return new AgentBackendEntry(backend, backend, backend, backend, backend.convert(backend));
	}

	@NotNull
	public AgentType getType() {
		return type;
	}

	@NotNull
	public AgentStore getSettings() {
		return settings;
	}

	@NotNull
	public AgentStorage getStorage() {
		return storage;
	}

	@NotNull
	public AgentRunner getSessions() {
		return sessions;
	}

	@NotNull
	public ConversionResult getConversion() {
		return conversion;
	}
}
