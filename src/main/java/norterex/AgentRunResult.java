package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A run that ended well, with the session that holds its transcript; new when it began a
 * conversation without history.
 */
public final class AgentRunResult {

	@NotNull
	private final AgentSession session;
	private final boolean isNew;

	public AgentRunResult(@NotNull AgentSession session, boolean isNew) {
		this.session = session;
		this.isNew = isNew;
	}

	public boolean isNew() {
		return isNew;
	}

	@NotNull
	public AgentSession getSession() {
		return session;
	}
}
