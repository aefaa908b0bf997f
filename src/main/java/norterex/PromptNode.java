package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One state of a conversation as shown: where it comes from, its agent, the composer's text and
 * settings, the transcript, the turn and steering texts in flight, or a notice. Only
 * {@link StateUpdater} makes new ones.
 */
public final class PromptNode {

	@Nullable
	LoadKind mode;
	@Nullable
	SessionUpdate update;
	@NotNull
	ApplyContext overrides = ApplyContext.EMPTY;
	@Nullable
	ProcessRecord stored;
	@NotNull
	String sessionId = "";
	boolean running;
	boolean starting;
	@Nullable
	StartCommand pendingStart;
	long turnId;
	@NotNull
	List<SteerRequest> queue = new ArrayList<>();
	int unsent;
	@Nullable
	String notice;
	@Nullable
	String message;
	@Nullable
	TranscriptView view;
	long version;

	PromptNode() {
	}

	PromptNode(@NotNull PromptNode from) {
		mode = from.mode;
		update = from.update;
		overrides = from.overrides;
		stored = from.stored;
		sessionId = from.sessionId;
		running = from.running;
		starting = from.starting;
		pendingStart = from.pendingStart;
		turnId = from.turnId;
		queue = new ArrayList<>(from.queue);
		unsent = from.unsent;
		notice = from.notice;
		message = from.message;
		view = from.view;
		version = from.version + 1;
	}

	@Nullable
	public LoadKind getMode() {
		return mode;
	}

	@Nullable
	public SessionUpdate getUpdate() {
		return update;
	}

	@NotNull
	public ApplyContext getOverrides() {
		return overrides;
	}

	@Nullable
	public ProcessRecord getStored() {
		return stored;
	}

	/**
	 * @return the conversation shown; empty for the composer
	 */
	@NotNull
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @return whether the composer's text can be kept as a global prompt of the agent
	 */
	public boolean isRestorable() {
		return update != null;
	}

	/**
	 * @return whether the state ends in a notice (a conversation that is gone or unreadable)
	 */
	public boolean isTerminal() {
		return notice != null;
	}

	/**
	 * @return whether a turn waits to be handed to the view that starts it
	 */
	public boolean isPending() {
		return pendingStart != null;
	}

	/**
	 * @return whether the composer's settings may change: the agent is known and nothing runs,
	 * waits to start or ends the state in a notice
	 */
	public boolean isEditable() {
		return update != null && notice == null && !running && !starting && pendingStart == null;
	}

	public boolean isRunning() {
		return running;
	}

	@Nullable
	public TranscriptView getView() {
		return view;
	}

	@Nullable
	public String getNotice() {
		return notice;
	}

	@Nullable
	public String getMessage() {
		return message;
	}

	/**
	 * @return the steering texts not yet taken by the running turn
	 */
	@NotNull
	public List<String> getQueued() {
		return queue.stream().map(SteerRequest::getText).toList();
	}
}
