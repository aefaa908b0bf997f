/*
 * Holds an immutable value for the selected row, built only through the static factories, one per
 * status. Each factory fills just the fields its status uses and leaves the rest null, zero or an
 * empty list. Loading states take their load id from a shared counter, compose and live states
 * take it from the caller, and withTitle derives a copy that differs only in its title.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Agent process list shows for its selected row: nothing, a draft being composed, a stored
 * process (loading, loaded or unavailable) or a live one.
 */
public final class SelectedSessionState {

	@NotNull
	private final SessionStatus status;
	/**
	 * Compose and live states carry the caller's id here, loading states a counter value, and
	 * empty, stored and unavailable states 0.
	 */
	private final long loadId;
	@Nullable
	private final String sessionId;
	private final long timestamp;
	@Nullable
	private final String title;
	@Nullable
	private final AgentType agentType;
	/**
	 * Never null: every state but compose gets an empty list, and compose keeps an unmodifiable
	 * copy of the caller's list.
	 */
	@NotNull
	private final List<String> command;
	@Nullable
	private final RefId refId;
	@Nullable
	private final ProcessInfo processInfo;
	@Nullable
	private final String message;

	private SelectedSessionState(@NotNull SessionStatus status, long loadId, @Nullable String sessionId, long timestamp, @Nullable String title,
	                      @Nullable AgentType agentType, @NotNull List<String> command, @Nullable RefId refId,
	                      @Nullable ProcessInfo processInfo, @Nullable String message) {
		this.status = status;
		this.loadId = loadId;
		this.sessionId = sessionId;
		this.timestamp = timestamp;
		this.title = title;
		this.agentType = agentType;
		this.command = command;
		this.refId = refId;
		this.processInfo = processInfo;
		this.message = message;
	}


	/**
	 * Shared by every loadStored call; incrementAndGet makes the first load id 1 and each later
	 * one higher, across threads too.
	 */
	private static final AtomicLong LOADS = new AtomicLong();
	/**
	 * One shared instance, so empty() returns the same object on each call.
	 */
	private static final SelectedSessionState EMPTY = new SelectedSessionState(SessionStatus.EMPTY, 0, null, 0, null, null, List.of(), null, null, null);

	@NotNull
	public static SelectedSessionState empty() {
		return EMPTY;
	}

	@NotNull
	public static SelectedSessionState compose(long id, @NotNull AgentType type, @NotNull List<String> command, @Nullable RefId refId) {
		// List.copyOf means later changes to the caller's list do not reach this state, and a null
		// element throws.
		return new SelectedSessionState(SessionStatus.COMPOSE, id, null, 0, null, type, List.copyOf(command), refId, null, null);
	}

	/**
	 * @return a state that waits for the stored process; each one has its own load id
	 */
	@NotNull
	public static SelectedSessionState loadStored(@NotNull String sessionId, long timestamp, @Nullable String title) {
		// Two loads of the same session and timestamp still differ in load id, so equals tells
		// them apart.
		return new SelectedSessionState(SessionStatus.LOADING_STORED, LOADS.incrementAndGet(), sessionId, timestamp, title, null, List.of(), null, null, null);
	}

	@NotNull
	public static SelectedSessionState stored(@NotNull String sessionId, long timestamp, @NotNull ProcessInfo info) {
		return new SelectedSessionState(SessionStatus.STORED, 0, sessionId, timestamp, null, null, List.of(), null, info, null);
	}

	@NotNull
	public static SelectedSessionState unavailable(@NotNull String sessionId, long timestamp, @NotNull String title, @Nullable String message) {
		return new SelectedSessionState(SessionStatus.UNAVAILABLE, 0, sessionId, timestamp, title, null, List.of(), null, null, message);
	}

	@NotNull
	public static SelectedSessionState live(long liveId, @NotNull String sessionId, long timestamp, @Nullable String title) {
		return new SelectedSessionState(SessionStatus.LIVE, liveId, sessionId, timestamp, title, null, List.of(), null, null, null);
	}

	@NotNull
	public SessionStatus getStatus() {
		return status;
	}

	public long getLoadId() {
		return loadId;
	}

	@Nullable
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

	@Nullable
	public AgentType getAgentType() {
		return agentType;
	}

	@NotNull
	public List<String> getCommand() {
		return command;
	}

	@Nullable
	public RefId getRefId() {
		return refId;
	}

	@NotNull
	public SelectedSessionState withTitle(@Nullable String newTitle) {
		// Every other field is kept, including the load id.
		return new SelectedSessionState(status, loadId, sessionId, timestamp, newTitle, agentType, command, refId, processInfo, message);
	}

	/**
	 * @return whether this is the live state of that session
	 */
	public boolean matches(@NotNull String otherSessionId, long otherTimestamp) {
		// A state that is not live never matches, even with the same session id and timestamp.
		return status == SessionStatus.LIVE && otherSessionId.equals(sessionId) && timestamp == otherTimestamp;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SelectedSessionState other && status == other.status && loadId == other.loadId && timestamp == other.timestamp
		       && Objects.equals(sessionId, other.sessionId) && Objects.equals(title, other.title) && agentType == other.agentType
		       && command.equals(other.command) && Objects.equals(refId, other.refId) && processInfo == other.processInfo
		       && Objects.equals(message, other.message);
	}

	@Override
	public int hashCode() {
		// Hashes a subset of the fields that equals compares, so equal states still get equal
		// hashes.
		return Objects.hash(status, loadId, sessionId, timestamp, title);
	}
}
