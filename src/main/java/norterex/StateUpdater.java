/*
 * Turns each thing that happens to a conversation into an UpdateResult: a new PromptNode copied
 * from the latest one and edited, the effects for the caller to carry out, and whether anything
 * changed. The field next always holds the latest node, so calls chain on each other's results
 * before any is shown. change copies and edits, edit does the same and also adds a save event once
 * an update is set, and same returns the current node with no effects. Starts and steers are only
 * prepared here: statusTo and queueTo store them in the node, and handOut releases them as effects
 * when attachTo or detachTo is called.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Works out the next state of a conversation for each thing that happens to it. Each change starts
 * from the state the previous change gave, so that several can be made before they are shown.
 */
public final class StateUpdater {

	@NotNull
	private PromptNode next;
	/**
	 * Counter for steer request ids; it is pre-incremented, so the first id is 1 and each id is
	 * unique for the life of this updater.
	 */
	private long steerIds;
	/**
	 * Kept across live snapshots so that each later snapshot updates the view built so far instead
	 * of building it anew; created on the first one.
	 */
	@Nullable
	private IncrementalTranscriptBuilder builder;

	StateUpdater(@NotNull PromptNode initial) {
		next = initial;
	}

	/**
	 * @param manual whether the user asked for it: then the state is shown anew
	 */
	@NotNull
	public UpdateResult requestState(boolean manual) {
		// A manual request copies the node with no edit, so the result reports a change and the
		// view is drawn again; otherwise nothing changes.
		return manual ? change(node -> {
		}, List.of()) : same();
	}

	@NotNull
	public UpdateResult updateTo(@NotNull SessionUpdate update) {
		// An equal update is skipped so that no redraw follows; recentTo and historyTo keep the
		// same rule.
		return update.equals(next.update) ? same() : change(node -> node.update = update, List.of());
	}

	@NotNull
	public UpdateResult recentTo(@NotNull List<GlobalPrompt> recent) {
		return recent.equals(next.recent) ? same() : change(node -> node.recent = recent, List.of());
	}

	@NotNull
	public UpdateResult updateWith(@NotNull SessionUpdate update, @NotNull ApplyContext context) {
		// Switches to the composer: a notice and any shown transcript are dropped, and the given
		// context replaces the composer text and settings.
		return change(node -> {
			node.mode = LoadKind.COMPOSE;
			node.update = update;
			node.overrides = context;
			node.notice = null;
			node.view = null;
		}, List.of());
	}

	@NotNull
	public UpdateResult storedTo(@NotNull StoredUpdate stored, long time, @Nullable String name) {
		return change(node -> {
			node.stored = new ProcessRecord(time, name);
			node.view = storedView(stored.getLoad());
		}, List.of());
	}

	@NotNull
	public UpdateResult storedWith(@NotNull SessionUpdate update, @NotNull StoredUpdate stored, long time, @Nullable String name,
	                               @Nullable ApplyContext context) {
		// A stored process is shown as not running, and a null context keeps the current
		// overrides.
		return change(node -> {
			node.mode = LoadKind.STORED;
			node.update = update;
			node.stored = new ProcessRecord(time, name);
			node.sessionId = stored.getLoad().getProcess().getSessionId();
			node.view = storedView(stored.getLoad());
			node.notice = null;
			node.running = false;
			if (context != null) {
				node.overrides = context;
			}
		}, List.of());
	}

	@NotNull
	public UpdateResult messageTo(@NotNull String text) {
		// Goes through edit rather than change, so typed text and chosen settings also produce a
		// save event once an update is set.
		return edit(node -> node.overrides = node.overrides.withText(text));
	}

	@NotNull
	public UpdateResult settingsTo(@NotNull ModelSettings settings) {
		return edit(node -> node.overrides = node.overrides.withSettings(settings));
	}

	@NotNull
	public UpdateResult presetTo(@NotNull AgentPreset preset) {
		return edit(node -> node.overrides = node.overrides.withSettings(preset.getSettings()));
	}

	/**
	 * Runs the prompt: a new conversation from the composer, else a further turn of the shown one.
	 * The turn waits for the view's handler ({@link #attachTo()}, {@link #detachTo()}).
	 */
	@NotNull
	public UpdateResult statusTo(@NotNull GlobalPrompt prompt) {
		// No start without an update, while a notice is shown, while an earlier start still waits
		// for handOut, or for a blank prompt.
		if (next.update == null || next.notice != null || next.pendingStart != null || prompt.getPrompt().isBlank()) {
			return same();
		}
		return edit(node -> {
			final LaunchMode mode = node.mode == LoadKind.COMPOSE ? LaunchMode.NEW : LaunchMode.RESUME;
			final ModelSettings given = prompt.getSettings();
			final ModelSettings current = node.overrides.getSettings();
			// Each setting given with the prompt wins and a null one falls back to the composer's:
			// given model null and effort high, with current model m and effort low, gives model m
			// and effort high.
			final ModelSettings settings = new ModelSettings(given.getModel() != null ? given.getModel() : current.getModel(),
					given.getReasoningEffort() != null ? given.getReasoningEffort() : current.getReasoningEffort(),
					given.getServiceTier() != null ? given.getServiceTier() : current.getServiceTier(),
					given.getContextWindow() != null ? given.getContextWindow() : current.getContextWindow());
			// The turn id is pre-incremented so the new turn differs from the last; finishCommand
			// later matches against it. The composer text is cleared afterwards.
			node.pendingStart = new StartCommand(prompt.getPrompt(), settings, mode, node.sessionId, ++node.turnId);
			node.overrides = node.overrides.withText("");
		});
	}

	/**
	 * Steers the running turn with the text, else runs it as the next turn.
	 */
	@NotNull
	public UpdateResult queueTo(@NotNull String text) {
		// Text steers only a running live conversation; otherwise it becomes a new prompt with the
		// current settings, and all of statusTo's refusals apply.
		if (!next.running || next.mode != LoadKind.LIVE) {
			return statusTo(new GlobalPrompt(text, next.overrides.getSettings()));
		}
		return change(node -> {
			// The request joins the queue and counts as unsent until handOut releases it; it stays
			// queued until steerDone reports on it.
			node.queue.add(new SteerRequest(++steerIds, text, new EffectTarget(LoadKind.LIVE, node.sessionId)));
			node.unsent++;
		}, List.of());
	}

	/**
	 * @return the state unchanged, asking for its composer context to be saved
	 */
	@NotNull
	public UpdateResult snapshotStateTo() {
		return next.update == null ? same() : new UpdateResult(next, List.of(save(next)), false);
	}

	@NotNull
	public UpdateResult attachTo() {
		return handOut();
	}

	@NotNull
	public UpdateResult detachTo() {
		return handOut();
	}

	/**
	 * Ends the turn of the state without waiting for it; a finished live conversation also drops the
	 * output shown so far.
	 */
	@NotNull
	public UpdateResult resetTo() {
		// Read from the state before the change: only a live conversation with no running turn
		// gets a ClearEffect.
		final List<InputEffect> effects = !next.running && next.mode == LoadKind.LIVE ? List.of(new ClearEffect()) : List.of();
		return change(node -> {
			node.running = false;
			node.starting = false;
			node.pendingStart = null;
		}, effects);
	}

	@NotNull
	public UpdateResult initialTo() {
		return change(node -> {
			node.mode = null;
			node.view = null;
			node.notice = null;
		}, List.of());
	}

	@NotNull
	public UpdateResult noticeTo(@NotNull String title, @Nullable String message) {
		// A notice drops everything pending, the view, the start, the queued steers and their
		// unsent count; statusTo then refuses prompts until a later change clears the notice.
		return change(node -> {
			node.mode = null;
			node.notice = title;
			node.message = message;
			node.view = null;
			node.running = false;
			node.starting = false;
			node.pendingStart = null;
			node.queue.clear();
			node.unsent = 0;
		}, List.of());
	}

	@NotNull
	public UpdateResult snapshotTo(@NotNull SnapshotChange change) {
		return change(node -> {
			follow(node, change.getTranscript());
		}, List.of());
	}

	@NotNull
	public UpdateResult resumeWith(@NotNull SessionUpdate update, @NotNull SnapshotChange change, long time, @Nullable String name,
	                               @Nullable ApplyContext context) {
		return change(node -> {
			node.mode = LoadKind.LIVE;
			node.update = update;
			node.sessionId = change.getTranscript().getSessionId();
			node.stored = new ProcessRecord(time, name);
			follow(node, change.getTranscript());
			node.notice = null;
			// A given context wins; the transcript's settings are taken only when there is none
			// and no model is chosen.
			if (context != null) {
				node.overrides = context;
			}
			else if (node.overrides.getSettings().getModel() == null) {
				// a conversation goes on with the settings it ran with
				node.overrides = node.overrides.withSettings(change.getTranscript().getSettings());
			}
		}, List.of());
	}

	@NotNull
	public UpdateResult historyTo(long time, @Nullable String name) {
		final ProcessRecord record = new ProcessRecord(time, name);
		return record.equals(next.stored) ? same() : change(node -> node.stored = record, List.of());
	}

	/**
	 * The composer after its turn has become a conversation of its own: ready for the next one.
	 */
	@NotNull
	public UpdateResult forkTo(@NotNull StartCommand command, @NotNull SessionUpdate update) {
		return change(node -> {
			node.mode = LoadKind.COMPOSE;
			node.update = update;
			node.running = false;
			node.starting = false;
			node.view = null;
		}, List.of());
	}

	@NotNull
	public UpdateResult finishCommand(@NotNull String sessionId, long turnId) {
		// Only the running turn it names is ended: a different turn id is ignored, and so is a
		// different session id unless the id given is empty, which matches any.
		if (!next.running || next.turnId != turnId || !sessionId.equals(next.sessionId) && !sessionId.isEmpty()) {
			return same();
		}
		return change(node -> {
			node.running = false;
			node.starting = false;
		}, List.of());
	}

	/**
	 * @param ok whether the turn took the text; if not, it goes back to the composer
	 */
	@NotNull
	public UpdateResult steerDone(long id, boolean ok) {
		// An unknown id, such as one already removed or cleared by a notice, changes nothing;
		// refused text goes back to the composer as a PromptEffect.
		final SteerRequest request = next.queue.stream().filter(item -> item.getId() == id).findFirst().orElse(null);
		if (request == null) {
			return same();
		}
		return change(node -> node.queue.remove(request), ok ? List.of() : List.of(new PromptEffect(request.getText())));
	}

	public boolean hasQueued() {
		return !next.queue.isEmpty();
	}

	public boolean isIdle() {
		return !next.running && next.pendingStart == null && next.queue.isEmpty();
	}

	/**
	 * Replaces next directly without an UpdateResult; a null session id becomes empty, and a given
	 * model replaces only the model of the overrides.
	 */
	void reset(@Nullable String sessionId, @Nullable String model) {
		next = new PromptNode(next);
		next.sessionId = sessionId != null ? sessionId : "";
		if (model != null) {
			final ModelSettings settings = next.overrides.getSettings();
			next.overrides = next.overrides.withSettings(new ModelSettings(model, settings.getReasoningEffort(), settings.getServiceTier(),
			                                                               settings.getContextWindow()));
		}
	}

	@NotNull
	private UpdateResult handOut() {
		final List<InputEffect> effects = new ArrayList<>();
		if (next.pendingStart != null) {
			effects.add(next.pendingStart);
		}
		// The unsent requests are the last ones of the queue: with three queued and unsent 1, only
		// the third is handed out, the two before were handed out earlier.
		effects.addAll(next.queue.subList(next.queue.size() - next.unsent, next.queue.size()));
		if (effects.isEmpty()) {
			return same();
		}
		return change(node -> {
			// A handed-out start sets starting and starting sets running, so the turn counts as
			// running before its transcript shows it; follow clears starting once the transcript
			// is active.
			node.starting |= node.pendingStart != null;
			node.running |= node.starting;
			node.pendingStart = null;
			node.unsent = 0;
		}, effects);
	}

	@NotNull
	private UpdateResult edit(@NotNull Consumer<PromptNode> edit) {
		final PromptNode node = new PromptNode(next);
		edit.accept(node);
		next = node;
		return new UpdateResult(node, node.update != null ? List.of(save(node)) : List.of(), true);
	}

	@NotNull
	private UpdateResult change(@NotNull Consumer<PromptNode> edit, @NotNull List<InputEffect> effects) {
		final PromptNode node = new PromptNode(next);
		edit.accept(node);
		next = node;
		return new UpdateResult(node, effects, true);
	}

	@NotNull
	private UpdateResult same() {
		return new UpdateResult(next, List.of(), false);
	}

	@NotNull
	private static DispatchEvent save(@NotNull PromptNode node) {
		final SessionUpdate update = Checks.notNull(node.update);
		// The composer target is used when the mode is neither live nor stored, or when no session
		// id is known; it is then keyed by the type name instead of the session id.
		final boolean composer = node.mode != LoadKind.LIVE && node.mode != LoadKind.STORED || node.sessionId.isEmpty();
		return new DispatchEvent(new EventBody(node.overrides.getText(), node.overrides.getSettings(), update.getType()),
		                         new EffectTarget(composer ? LoadKind.COMPOSE : node.mode, composer ? update.getType().getName() : node.sessionId));
	}

	/**
	 * Shows the live transcript; the state runs while its transcript is active, or while a turn it
	 * started has not shown yet.
	 */
	private void follow(@NotNull PromptNode node, @NotNull TranscriptSnapshot transcript) {
		// A started turn whose transcript is not active yet stays running through starting; once
		// the transcript is active, starting is dropped and running follows the transcript alone.
		node.view = liveView(transcript);
		if (transcript.isActive()) {
			node.starting = false;
		}
		node.running = transcript.isActive() || node.starting;
	}

	@NotNull
	private TranscriptView liveView(@NotNull TranscriptSnapshot transcript) {
		if (builder == null) {
			builder = new IncrementalTranscriptBuilder(type -> ((ResultConverter)type).convert(type));
			builder.reset(transcript);
		}
		else {
			builder.update(transcript);
		}
		return builder.snapshot();
	}

	@NotNull
	private static TranscriptView storedView(@NotNull StoredLoad load) {
		final ExtraArgs extra = load.getExtra();
		final AgentType type = extra.getPrompt().getType();
		// Wraps the stored process in a snapshot and builds it with a fresh builder, so the live
		// builder's state stays untouched; Math.max keeps that time value at least 1.
		final TranscriptSnapshot transcript = new TranscriptSnapshot(load.getProcess().getSessionId(), type, null,
				new TranscriptView(load.getProcess().getSessionId(), extra.getHistory(), false), extra.getItems(), load.getProcess().getSettings(),
				extra.getPrompt().getText(), load.getTime(), Math.max(1, load.getTime()), null, null, extra.getThreadId());
		final IncrementalTranscriptBuilder stored = new IncrementalTranscriptBuilder(agent -> ((ResultConverter)agent).convert(agent));
		stored.reset(transcript);
		final TranscriptView view = stored.snapshot();
		return new TranscriptView(view.getSessionId(), view.getEntries(), false);
	}
}
