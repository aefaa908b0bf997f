package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A run that ended well, with the session that holds its transcript.
 */
public final class AgentRunResult {

	@NotNull
	private final AgentSession session;

	public AgentRunResult(@NotNull AgentSession session) {
		this.session = session;
	}

	@NotNull
	public AgentSession getSession() {
		return session;
	}
}
