package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An agent run started, wrote, or finished; the payload is its transcript at that moment.
 */
public final class AgentEvent {

	@NotNull
	private final EventKind kind;
	@NotNull
	private final TranscriptSnapshot payload;

	public AgentEvent(@NotNull EventKind kind, @NotNull TranscriptSnapshot payload) {
		this.kind = kind;
		this.payload = payload;
	}

	@NotNull
	public EventKind getKind() {
		return kind;
	}

	@NotNull
	public TranscriptSnapshot getPayload() {
		return payload;
	}
}
