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
	boolean speech;
	@NotNull
	List<GlobalPrompt> recent = List.of();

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
		recent = from.recent;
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

	/**
	 * @return the agent's presets, models and prompts; null while no agent is known
	 */
	@Nullable
	PromptDetails getDetails() {
		return update != null ? new PromptDetails(update.getConfig(), recent) : null;
	}

	/**
	 * @return whether the composer's settings are none of the agent's presets
	 */
	public boolean isCustom() {
		return getPresetName() == null;
	}

	@Nullable
	public String getPresetName() {
		final PromptDetails details = getDetails();
		final AgentPreset preset = details == null ? null
				: details.getPresets().stream().filter(p -> p.getSettings().equals(overrides.getSettings())).findFirst().orElse(null);
		return preset != null ? preset.getName() : null;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * @return the state as the composer shows it while speech input records or transcribes (no typing,
	 * no start) or not
	 */
	@NotNull
	public PromptNode resolve(boolean speechActive) {
		if (!speechActive) {
			return this;
		}
		final PromptNode node = new PromptNode(this);
		node.version = version;
		node.speech = true;
		return node;
	}

	public long getVersion() {
		return version;
	}

	/**
	 * @return the Start command: a new conversation from the composer's text
	 */
	@NotNull
	public VisibilityFlag getStart() {
		return new VisibilityFlag(mode == LoadKind.COMPOSE && !isBusy(), isEditable() && !speech && !overrides.getText().isBlank());
	}

	/**
	 * @return the Resume command: the composer's text as the next turn of a finished conversation
	 */
	@NotNull
	public VisibilityFlag getResume() {
		return new VisibilityFlag((mode == LoadKind.LIVE || mode == LoadKind.STORED) && !isBusy(),
		                          isEditable() && !speech && !overrides.getText().isBlank());
	}

	/**
	 * @return the Steer command: the composer's text to the running turn
	 */
	@NotNull
	public VisibilityFlag getSteer() {
		return new VisibilityFlag(running && mode == LoadKind.LIVE, !speech && !overrides.getText().isBlank());
	}

	@NotNull
	public VisibilityFlag getStop() {
		return new VisibilityFlag(isBusy(), true);
	}

	/**
	 * @return whether the composer's text can be typed: also while a turn runs, to steer it
	 */
	public boolean isTextEditable() {
		return update != null && notice == null && pendingStart == null && !speech;
	}

	/**
	 * @return the hint of the empty composer
	 */
	@NotNull
	public String getPlaceholder() {
		if (update == null || notice != null) {
			return "";
		}
		if (running && mode == LoadKind.LIVE) {
			return "Steer the running agent (Ctrl+Enter)";
		}
		return mode == LoadKind.COMPOSE ? "Describe the task for the agent (Ctrl+Enter to start)"
		                                : "Continue the conversation (Ctrl+Enter to resume)";
	}

	private boolean isBusy() {
		return running || starting || pendingStart != null;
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
