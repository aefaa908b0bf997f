package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A stored Agent process: its session and the model settings it ran with.
 */
public final class ProcessInfo {

	@NotNull
	private final String sessionId;
	@NotNull
	private final ModelSettings settings;

	public ProcessInfo(@NotNull String sessionId, @NotNull ModelSettings settings) {
		this.sessionId = sessionId;
		this.settings = settings;
	}

	@NotNull
	public String getSessionId() {
		return sessionId;
	}

	@NotNull
	public ModelSettings getSettings() {
		return settings;
	}
}
