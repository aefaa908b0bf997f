/*
 * An immutable row value for one session. getKey builds a SESSION key from the id alone, so every
 * row of a session shares one key. equals compares all seven fields, so a changed title, state,
 * flag or pending message makes a row unequal to the one before it.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the Agent process list for a running, waiting or stored agent session.
 */
public final class AgentSessionItem implements SessionItem {

	@NotNull
	private final String sessionId;
	private final long timestamp;
	@Nullable
	private final String title;
	@NotNull
	private final SessionRunState runState;
	private final boolean waiting;
	private final boolean stored;
	@NotNull
	private final List<String> pendingMessages;

	public AgentSessionItem(@NotNull String sessionId, long timestamp, @Nullable String title, @NotNull SessionRunState runState,
	                        boolean waiting, boolean stored, @NotNull List<String> pendingMessages) {
		this.sessionId = sessionId;
		this.timestamp = timestamp;
		this.title = title;
		this.runState = runState;
		this.waiting = waiting;
		this.stored = stored;
		// List.copyOf keeps later changes to the caller's list out of the row, and throws
		// NullPointerException on null elements.
		this.pendingMessages = List.copyOf(pendingMessages);
	}

	@NotNull
	@Override
	public ItemKey getKey() {
		return new ItemKey(ItemKind.SESSION, sessionId);
	}

	@NotNull
	public String getSessionId() {
		return sessionId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Nullable
	public String getTitle() {
		return title;
	}

	@NotNull
	public SessionRunState getRunState() {
		return runState;
	}

	public boolean isWaiting() {
		return waiting;
	}

	public boolean isStored() {
		return stored;
	}

	@NotNull
	public List<String> getPendingMessages() {
		return pendingMessages;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AgentSessionItem other && sessionId.equals(other.sessionId) && timestamp == other.timestamp
		       && Objects.equals(title, other.title) && runState == other.runState && waiting == other.waiting
		       && stored == other.stored && pendingMessages.equals(other.pendingMessages);
	}

	@Override
	public int hashCode() {
		// Only four of the fields that equals compares are hashed; equal rows still hash alike,
		// while rows that differ only in flags or messages collide.
		return Objects.hash(sessionId, timestamp, title, runState);
	}
}
