package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The text of a conversation as shown: one entry per message, for one session; {@code live} when
 * it follows a running agent.
 */
public final class TranscriptView {

	@NotNull
	private final String sessionId;
	@NotNull
	private final List<String> entries;
	private final boolean live;

	public TranscriptView(@NotNull String sessionId, @NotNull List<String> entries, boolean live) {
		this.sessionId = sessionId;
		this.entries = List.copyOf(entries);
		this.live = live;
	}

	@NotNull
	public String getSessionId() {
		return sessionId;
	}

	@NotNull
	public List<String> getEntries() {
		return entries;
	}

	public boolean isLive() {
		return live;
	}

	@NotNull
	public String text() {
		return String.join("\n", entries);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TranscriptView other && sessionId.equals(other.sessionId) && entries.equals(other.entries) && live == other.live;
	}

	@Override
	public int hashCode() {
		return sessionId.hashCode() * 31 + entries.hashCode();
	}
}
