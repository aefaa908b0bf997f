/*
 * Keeps one SessionState per path and agent in an access-ordered map and feeds each state from one
 * of three sources: a fresh composed agent (COMPOSE), a running AgentSession bound through a
 * SessionBinding (LIVE), or a process read from disk by ProcessLoader (STORED). Asynchronous loads
 * carry a LoadTicket in pendingLoads, so only the callback of the latest load for a state takes
 * effect. Every change goes through publish, which queues the result on the state and then runs
 * its effects: saving contexts, clearing sessions, starting commands, prompts and steering. Bus
 * events, load callbacks and sweeps are re-posted to the context executor, and most entry points
 * run threadGuard before touching the identity-keyed maps. scheduleSweep trims idle states beyond
 * sixteen, and close tears everything down.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the agent conversation states per repository and agent and feeds them from live sessions or stored processes.
 */
public final class AgentConversationManager {
    static final ActionLog LOG = Resources.getLogger("norterex.agent.conversations");

    /**
     * Runs at the entry of most methods and inside executor tasks before the maps are touched; the
     * same Runnable is handed to every SessionState and SessionStore created here.
     */
    @NotNull
    final Runnable threadGuard;
    @NotNull
    final AgentContext context;
    @NotNull private final SnapshotLoader snapshotLoader;
    @NotNull private final SessionFactory sessionFactory;
    @NotNull private final ProcessLoader processLoader;
    /**
     * Runnable returned by the event bus subscription; close runs it once to end the subscription.
     */
    @NotNull private final Runnable outputSubscription;
    /**
     * Registered with the state registry in the constructor and removed in close; it only posts
     * pruneSnapshots to the executor.
     */
    @NotNull private final Runnable stateListener;
    // access order: the least recently used agents come first
    @NotNull private final Map<SessionCacheKey, SessionState> recentAgents = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * One SessionStore per path (the worktree if present, else the repository), created lazily by
     * getSnapshotStore and closed by pruneSnapshots once evictable, or by close.
     */
    @NotNull private final Map<Path, SessionStore> snapshotStores = new HashMap<>();
    /**
     * Binding of a state to its current live session; bindSession disposes a replaced binding, and
     * while an entry exists isEvictable refuses the state.
     */
    @NotNull
    final Map<SessionState, SessionBinding> liveSessions = new IdentityHashMap<>();
    /**
     * Stored process shown by a state; bindStored sets it and drops the live binding, bindSession
     * does the reverse, so these calls keep a state in at most one of the two maps.
     */
    @NotNull private final Map<SessionState, StoredLoad> storedProcesses = new IdentityHashMap<>();
    /**
     * States whose message history has been written once; setHistory writes only on the first add,
     * and resumeSession uses membership plus an existing update to skip reloading.
     */
    @NotNull private final Set<SessionState> hydratedAgents = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Handler remembered while a steer request is in flight, so applyResume and applySnapshot can
     * still run handler effects; publish drops it once the updater has nothing queued.
     */
    @NotNull private final Map<SessionState, ActionHandler> actionHandlers = new IdentityHashMap<>();
    /**
     * Latest load ticket per state; while present, findSnapshot returns null, the state is
     * published as loading, and it cannot be evicted.
     */
    @NotNull private final Map<SessionState, LoadTicket> pendingLoads = new IdentityHashMap<>();
    /**
     * Prepared TurnSource that findSnapshot returns when no live binding exists; cleared whenever
     * a session or stored process is bound and on eviction.
     */
    @NotNull
    final Map<SessionState, TurnSource> cachedSnapshots = new IdentityHashMap<>();
    /**
     * Overrides not yet known to be persisted; a null future marks a local change from
     * applyAndPublish, a non-null one a save started by dispatchEvent. isEvictable reads both
     * kinds.
     */
    @NotNull private final Map<SessionState, PendingUpdate> pendingUpdates = new IdentityHashMap<>();
    /**
     * Incremented for every ticket, so each LoadTicket gets a distinct id even when kind, time and
     * name repeat.
     */
    private long loadCounter;
    /**
     * Set while a sweep task is queued, so repeated scheduleSweep calls collapse into one executor
     * task.
     */
    private boolean pruneScheduled;
    boolean closed;

    /**
     * Builds the loaders from the context services and registers for bus events and registry
     * changes; nothing is loaded until a state is requested.
     */
    public AgentConversationManager(@NotNull AgentContext context) {
        this.context = context;
        threadGuard = context.getThreadGuard();
        snapshotLoader = new SnapshotLoader(context.getStorage());
        sessionFactory = new SessionFactory(context.getEventBus(), context.getClock(), context.getStateRegistry(), context.getProcessStore());
        processLoader = new ProcessLoader(snapshotLoader, context.getClock(), context.getProcessStore(), context.getExecutor());
        // Non-OUTPUT events are not handled on the bus thread but re-posted as onEvent tasks on
        // the executor, where threadGuard and the closed check run.
        outputSubscription = context.getEventBus().subscribe(event -> {
            if (event.getKind() != EventKind.OUTPUT)
                context.getExecutor().execute(() -> onEvent(event));
        });
        stateListener = () -> context.getExecutor().execute(this::pruneSnapshots);
        context.getStateRegistry().addListener(stateListener);
    }

    /**
     * The returned Runnable comes from the path's SessionStore; getSnapshotStore asserts the
     * manager is open, so this must not be called after close.
     */
    @NotNull
    public Runnable subscribe(@NotNull SessionKey key, @NotNull Consumer<List<SessionItem>> subscriber) {
        return getSnapshotStore(key).subscribe(subscriber);
    }

    /**
     * The closed check matters because getSnapshotStore asserts not closed rather than returning
     * quietly.
     */
    public void reload(@NotNull SessionKey key) {
        threadGuard.run();
        if (!closed)
            getSnapshotStore(key).reload();
    }

    /**
     * The state has no key and no session name and is never put into recentAgents, so lookups,
     * sweeps and close here never reach it.
     */
    @NotNull
    public SessionState createAgent() {
        threadGuard.run();
        return new SessionState(threadGuard, null, null);
    }

    /**
     * Uses the forced cache entry keyed by the type name. A state already in COMPOSE mode is only
     * refreshed with its own overrides; otherwise a compose load starts and the loaded context is
     * resolved against the backend config.
     */
    @NotNull
    public SessionState openAgent(@NotNull SessionKey key, @NotNull AgentType type) {
        SessionState state = acquireAgent(key, type);
        AgentConfig config = context.getConfigs().getBackendState(type);
        if (state.getNode().getMode() == LoadKind.COMPOSE) {
            applyUpdate(state, resolveUpdate(state, config), state.getNode().getOverrides());
            return state;
        }
        // A null ticket means an identical compose load is already pending; its callback will
        // apply the result, so nothing new starts.
        LoadTicket ticket = beginLoad(state, LoadKind.COMPOSE, 0L, null);
        if (ticket != null) {
            Consumer<ResolvedContext> consumer = loaded -> {
                if (completeLoad(state, ticket)) {
                    // The config is read again at completion because it can change while the
                    // context is loading.
                    AgentConfig currentConfig = context.getConfigs().getBackendState(type);
                    ResolvedContext resolved = ContextResolver.resolve(loaded, type, currentConfig);
                    applyUpdate(state, resolveUpdate(state, currentConfig), ApplyContext.of(resolved.getText(), resolved.getSettings(), currentConfig));
                }
            };
            // Without a worktree there is no stored compose context, so the consumer runs at once
            // with null instead of reading storage.
            if (key.getWorktree() == null)
                consumer.accept(null);
            else
                snapshotLoader.load(key, type.getName(), context.getExecutor(), consumer);
        }
        return state;
    }

    /**
     * The state key comes from the prompt of the transcript's owner; requireConversation throws if
     * that owner is not a ConversationContext.
     */
    @NotNull
    public SessionState resumeSession(@NotNull AgentSession session, long time, @Nullable String name) {
        threadGuard.run();
        TranscriptSnapshot transcript = session.getTranscript();
        AgentPrompt prompt = requireConversation(transcript).getPrompt();
        SessionState state = getAgent(new SessionKey(prompt.getRepository(), prompt.getWorktree()), transcript.getSessionId());
        // Fast path for a state that already has an update and hydrated history: removing the
        // pending ticket makes completeLoad reject older callbacks, and the resume uses an empty
        // cache.
        if (state.getNode().getUpdate() != null && hydratedAgents.contains(state)) {
            pendingLoads.remove(state);
            resumeAttached(state, session, time, name, new ResumeResult(null, List.of()));
            return state;
        }
        LoadTicket ticket = beginLoad(state, LoadKind.LIVE, time, name);
        // The session is bound before the resume context is read, so its output reaches the state
        // during the load; the callback looks the session up again in case a newer one replaced
        // it.
        bindSession(state, session);
        if (ticket != null) {
            Consumer<ResumeResult> consumer = result -> {
                if (completeLoad(state, ticket)) {
                    AgentSession liveSession = findSession(state);
                    resumeAttached(state, liveSession != null ? liveSession : session, time, name, result);
                }
            };
            if (prompt.getWorktree() == null)
                consumer.accept(new ResumeResult(null, List.of()));
            else
                snapshotLoader.loadResumeContext(Checks.notNull(state.getKey()), transcript.getSessionId(), transcript.getAgentType().getName(), context.getExecutor(), consumer);
        }
        return state;
    }

    /**
     * A live session for the target state wins and is resumed instead; otherwise the process is
     * read from disk through ProcessLoader.
     */
    @NotNull
    public SessionState restoreAgent(@NotNull AgentPrompt prompt, @NotNull String sessionId, long time, @Nullable String name) {
        SessionState state = getAgent(new SessionKey(prompt.getRepository(), prompt.getWorktree()), sessionId);
        AgentSession session = findSession(state);
        if (session != null)
            return resumeSession(session, time, name);
        StoredLoad storedLoad = storedProcesses.get(state);
        // If the same stored process at the same time is already shown, it is resumed again from
        // memory without reading disk.
        if (storedLoad != null && state.getNode().getMode() == LoadKind.STORED && Checks.notNull(state.getNode().getStored()).getTime() == time) {
            resumeStored(state, storedLoad, time, name, new ResumeResult(null, List.of()));
            return state;
        }
        LoadTicket ticket = beginLoad(state, LoadKind.STORED, time, name);
        if (ticket != null) {
            // A live session may appear while the process loads; the callback prefers it, then the
            // loaded process, and falls back to a notice when neither exists.
            processLoader.load(prompt, sessionId, loaded -> {
                if (!completeLoad(state, ticket))
                    return;
                AgentSession liveSession = findSession(state);
                if (liveSession != null)
                    resumeSession(liveSession, time, name);
                else if (loaded.getLoad() != null)
                    resumeStored(state, loaded.getLoad(), time, name != null ? name : loaded.getLoad().getName(), loaded.getResumeResult());
                else {
                    // The current state is published before the reset, then the notice carries the
                    // loader's error text when one was reported and a missing-data message
                    // otherwise.
                    snapshotState(state);
                    state.enqueue(() -> {
                        storedProcesses.remove(state);
                        state.reset(null, null);
                        return loaded.getError() != null
                                ? applyNotice(state, "Could not load the selected Agent process.", loaded.getError())
                                : applyNotice(state, "The selected Agent process is no longer available.", "The stored process data could not be found on disk anymore.");
                    });
                }
                scheduleSweep();
            });
        }
        return state;
    }

    @Nullable
    public StoredLoad getStoredProcess(@NotNull SessionState state) {
        threadGuard.run();
        return storedProcesses.get(state);
    }

    /**
     * Forced entries are keyed by the type name and are created without a session name, unlike
     * getAgent entries keyed by session id.
     */
    @NotNull
    SessionState acquireAgent(@NotNull SessionKey key, @NotNull AgentType type) {
        return getOrCreate(key, type.getName(), true);
    }

    @NotNull
    public SessionState getAgent(@NotNull SessionKey key, @NotNull String sessionId) {
        return getOrCreate(key, sessionId, false);
    }

    /**
     * Only the non-forced entry for this session id is removed; a forced entry under the same path
     * is left alone.
     */
    public void removeAgent(@NotNull SessionKey key, @NotNull String sessionId) {
        threadGuard.run();
        if (closed)
            return;

        Path path = key.getWorktree() != null ? key.getWorktree() : key.getRepository();
        SessionState state = recentAgents.remove(new SessionCacheKey(path, sessionId, false));
        if (state != null) {
            // Eviction first removes the state from every map, then the notice is queued on it and
            // the state is disposed.
            evict(state);
            state.enqueue(() -> {
                state.reset(null, null);
                state.setMessages(List.of());
                return applyNotice(state, "The selected Agent process is no longer available.", "The stored process data has been deleted.");
            });
            state.dispose();
        }
        // Pruning afterwards lets the store for this path close once it has become evictable.
        pruneSnapshots();
    }


    /**
     * Picks the turn source by precedence: a pending load gives null, COMPOSE a fresh runner, a
     * live binding one resumed from the transcript, then a cached source, then one resumed from
     * the stored process's extra args, else null.
     */
    @Nullable
    public TurnSource findSnapshot(@NotNull SessionState state, @NotNull AgentPrompt prompt, @NotNull List<?> tools, @Nullable ExtraArgs extra) {
        threadGuard.run();
        if (pendingLoads.containsKey(state))
            return null;
        if (state.getNode().getMode() == LoadKind.COMPOSE)
            return TurnRunner.create(prompt, tools, extra);
        SessionBinding binding = liveSessions.get(state);
        if (binding != null)
            return TurnRunner.createResumed(prompt, List.of(), null, binding.session.getTranscript(), null);
        TurnSource cache = cachedSnapshots.get(state);
        if (cache != null)
            return cache;
        StoredLoad storedLoad = storedProcesses.get(state);
        return storedLoad != null ? TurnRunner.createResumed(prompt, List.of(), null, null, storedLoad.getExtra()) : null;
    }

    @NotNull
    public UpdateResult requestState(@NotNull SessionState state, boolean manual) {
        return publish(state, state.getUpdater().requestState(manual), null);
    }

    /**
     * COMPOSE states take the update alone; in every other mode the overrides are merged through
     * updateWith.
     */
    @NotNull
    UpdateResult applyUpdate(@NotNull SessionState state, @NotNull SessionUpdate update, @NotNull ApplyContext overrides) {
        return state.getNode().getMode() == LoadKind.COMPOSE
                ? publish(state, state.getUpdater().updateTo(update), null)
                : publish(state, state.getUpdater().updateWith(update, overrides), null);
    }

    /**
     * The plain update is published first; then storedTo is used when the state is already STORED,
     * and otherwise storedWith, which receives the overrides only when the node reports no update
     * at that point.
     */
    @NotNull
    UpdateResult applyStored(@NotNull SessionState state, @NotNull SessionUpdate update, @NotNull StoredUpdate stored, long time, @Nullable String name, @Nullable ApplyContext overrides) {
        publish(state, state.getUpdater().updateTo(update), null);
        return state.getNode().getMode() == LoadKind.STORED
                ? publish(state, state.getUpdater().storedTo(stored, time, name), null)
                : publish(state, state.getUpdater().storedWith(update, stored, time, name, state.getNode().getUpdate() != null ? null : overrides), null);
    }

    /**
     * Like the other send and queue methods, routes through applyAndPublish so an overrides change
     * is recorded in pendingUpdates before publishing.
     */
    @NotNull
    public UpdateResult sendText(@NotNull SessionState state, @NotNull String text) {
        return applyAndPublish(state, state.getNode().getOverrides(), state.getUpdater().messageTo(text));
    }

    @NotNull
    public UpdateResult sendSettings(@NotNull SessionState state, @NotNull ModelSettings settings) {
        return applyAndPublish(state, state.getNode().getOverrides(), state.getUpdater().settingsTo(settings));
    }

    @NotNull
    public UpdateResult sendPreset(@NotNull SessionState state, @NotNull AgentPreset preset) {
        return applyAndPublish(state, state.getNode().getOverrides(), state.getUpdater().presetTo(preset));
    }

    @NotNull
    public UpdateResult sendStatus(@NotNull SessionState state, @NotNull GlobalPrompt prompt) {
        return applyAndPublish(state, state.getNode().getOverrides(), state.getUpdater().statusTo(prompt));
    }

    @NotNull
    public UpdateResult queueText(@NotNull SessionState state, @NotNull String text) {
        return applyAndPublish(state, state.getNode().getOverrides(), state.getUpdater().queueTo(text));
    }

    /**
     * Does nothing once closed, when the node is not restorable, or when the override text is
     * blank. Otherwise it toggles a global prompt on the backend config of the node's update type,
     * which must exist.
     */
    public void flushPending(@NotNull SessionState state) {
        threadGuard.run();
        PromptNode node = state.getNode();
        if (closed || !node.isRestorable() || node.getOverrides().getText().isBlank())
            return;
        AgentConfig config = context.getConfigs().getBackendState(Checks.notNull(node.getUpdate()).getType());
        config.toggleGlobalPrompt(new GlobalPrompt(node.getOverrides().getText(), node.getOverrides().getSettings()));
        try {
            // A failed save is only logged; refreshAll still republishes every state from the
            // in-memory config.
            context.getConfigs().save();
        } catch (IOException e) {
            LOG.warn("cannot write the agent configuration: " + e.getMessage());
        }
        refreshAll();
    }

    /**
     * After close the node is returned unchanged with no effects, and nothing is queued on the
     * state.
     */
    @NotNull
    public UpdateResult snapshotState(@NotNull SessionState state) {
        if (closed)
            return emptyState(state);
        return publish(state, state.getUpdater().snapshotStateTo(), null);
    }

    /**
     * The handler goes to publish because start, prompt and steer effects require one; publish
     * fails on those effects without it.
     */
    public void attachHandler(@NotNull SessionState state, @NotNull ActionHandler handler) {
        UpdateResult result = state.getUpdater().attachTo();
        publish(state, result, handler);
    }

    /**
     * Iterates a copy, so changes to recentAgents made while publishing do not affect the loop;
     * states with no update yet (still loading initially) are skipped.
     */
    public void refreshAll() {
        threadGuard.run();
        if (closed) return;
        for (SessionState state : List.copyOf(recentAgents.values())) {
            SessionUpdate update = state.getNode().getUpdate();
            if (update != null) {
                AgentConfig config = context.getConfigs().getBackendState(update.getType());
                publish(state, state.getUpdater().updateTo(resolveUpdate(state, config)), null);
            }
        }
    }

    public void resetTurn(@NotNull SessionState state) {
        UpdateResult result = state.getUpdater().resetTo();
        publish(state, result, null);
    }

    public void detachHandler(@NotNull SessionState state, @NotNull ActionHandler handler) {
        UpdateResult result = state.getUpdater().detachTo();
        publish(state, result, handler);
    }

    /**
     * Builds the runner from the config of the node's update type, which must exist. The returned
     * future goes to TurnCompletion through startTurn.
     */
    @NotNull
    public CompletableFuture<?> runTurn(@NotNull SessionState state, @NotNull StartCommand command, @NotNull TurnSource snapshot, @NotNull OutputSink sink, @NotNull BooleanSupplier canFork, @NotNull TurnCallback callback, @Nullable String startPoint) {
        threadGuard.run();
        AgentConfig config = context.getConfigs().getBackendState(Checks.notNull(state.getNode().getUpdate()).getType());
        TurnRunner runner = new TurnRunner(config, context.getEventBus(), sink, context.getNotifyOnFinish().getAsBoolean(), context.getExecutionBranch(), context.getRegistry(), context.getProcessStore(), startPoint);
        CompletableFuture<Object> future = new CompletableFuture<>();
        Runnable start = () -> startTurn(state, command, runner, snapshot, canFork, callback, future);
        AgentSession session = findSession(state);
        // A resume against a session whose transcript is still active waits in whenDetached; the
        // state is checked again there, and a stale turn completes the future with null without
        // starting.
        if (command.getMode() != LaunchMode.RESUME || session == null || !session.getTranscript().isActive())
            start.run();
        else
            whenDetached(session, () -> {
                if (isStillCurrent(state, command, canFork))
                    start.run();
                else
                    future.complete(null);
            });
        return future;
    }

    /**
     * Repeat calls return early. States are published and disposed before closed is set, because
     * snapshotState returns early once closed.
     */
    public void close() {
        threadGuard.run();
        if (closed)
            return;
        for (SessionState state : List.copyOf(recentAgents.values())) {
            snapshotState(state);
            state.dispose();
        }
        // Setting closed before unsubscribing makes already queued onEvent, sweep and save tasks
        // return early.
        closed = true;
        outputSubscription.run();
        context.getStateRegistry().removeListener(stateListener);
        for (SessionStore store : snapshotStores.values())
            store.close();
        snapshotStores.clear();
        for (SessionBinding binding : liveSessions.values())
            binding.dispose();
        liveSessions.clear();
        storedProcesses.clear();
        actionHandlers.clear();
        hydratedAgents.clear();
        pendingLoads.clear();
        cachedSnapshots.clear();
        pendingUpdates.clear();
        recentAgents.clear();
        snapshotLoader.close();
    }

    /**
     * Iterates a copy because evictable stores are removed from the map during the loop.
     */
    private void pruneSnapshots() {
        threadGuard.run();
        if (closed)
            return;
        for (SessionStore store : List.copyOf(snapshotStores.values())) {
            if (store.isEvictable()) {
                store.close();
                snapshotStores.values().remove(store);
            }
        }
    }

    /**
     * Handles events for states with the same session id whose key matches the payload. A matching
     * state with a live session owned by a ConversationContext, but not the one already bound, is
     * resumed with its stored time and name (0 and null when none).
     */
    private void onEvent(@NotNull AgentEvent event) {
        threadGuard.run();
        if (closed)
            return;
        boolean pending = false;
        for (SessionState state : List.copyOf(recentAgents.values())) {
            if (Objects.equals(state.getSessionId(), event.getPayload().getSessionId()) && Checks.notNull(state.getKey()).matches(event.getPayload())) {
                if (state.getNode().isPending())
                    pending = true;
                else {
                    AgentSession session = findSession(state);
                    SessionBinding binding = liveSessions.get(state);
                    if (session != null && session.getOwner() instanceof ConversationContext && (binding == null || binding.session != session)) {
                        ProcessRecord record = state.getNode().getStored();
                        resumeSession(session, record != null ? record.getTime() : 0L, record != null ? record.getName() : null);
                    }
                }
            }
        }
        // Store pruning is skipped while any matching state is pending, so its store stays open.
        if (!pending)
            pruneSnapshots();
    }



    /**
     * Asserts the manager is open. The store for a path is created once, and its session factory
     * keeps the key from that first call.
     */
    @NotNull
    private SessionStore getSnapshotStore(@NotNull SessionKey key) {
        threadGuard.run();
        Checks.assertTrue(!closed);
        Path path = key.getWorktree() != null ? key.getWorktree() : key.getRepository();
        return snapshotStores.computeIfAbsent(path,
                storePath -> new SessionStore(callback -> sessionFactory.create(key, callback), context.getStorage(), context.getExecutor(), threadGuard));
    }

    /**
     * Returns null when a load of the same kind, time and name is already pending. Otherwise the
     * new ticket replaces any older one, so the older callback is rejected, e.g. restoring at time
     * 5 and then 6 leaves only the time-6 result applying.
     */
    @Nullable
    private LoadTicket beginLoad(@NotNull SessionState state, @NotNull LoadKind mode, long time, @Nullable String name) {
        threadGuard.run();
        LoadTicket current = pendingLoads.get(state);
        if (current != null && current.getKind() == mode && current.getTime() == time && Objects.equals(current.getName(), name))
            return null;
        LoadTicket ticket = new LoadTicket(loadCounter++, mode, time, name);
        pendingLoads.put(state, ticket);
        // A state with no update yet gets the initial state; one that already has an update
        // republishes its current snapshot, which now carries the loading flag.
        if (state.getNode().getUpdate() == null)
            applyInitialState(state);
        else
            snapshotState(state);
        return ticket;
    }

    /**
     * Compares tickets by identity: false after close or when a newer load replaced this ticket,
     * otherwise the ticket is cleared and the caller may apply its result.
     */
    private boolean completeLoad(@NotNull SessionState state, @NotNull LoadTicket ticket) {
        threadGuard.run();
        if (closed || pendingLoads.get(state) != ticket)
            return false;
        pendingLoads.remove(state);
        return true;
    }

    /**
     * Runs on the state's queue. A state that already has an update keeps its own overrides while
     * the transcript has not started; otherwise overrides come from the cached context, or are
     * null when none was read.
     */
    private void resumeAttached(@NotNull SessionState state, @NotNull AgentSession session, long time, @Nullable String name, @NotNull ResumeResult cache) {
        state.enqueue(() -> {
            TranscriptSnapshot transcript = session.getTranscript();
            AgentConfig config = context.getConfigs().getBackendState(transcript.getAgentType());
            ApplyContext overrides = state.getNode().getUpdate() != null && !transcript.isStarted()
                    ? state.getNode().getOverrides()
                    : resolveContext(cache.getContext(), transcript.getAgentType(), config);
            setHistory(state, cache.getHistory());
            // The resume is applied before the session is bound, so binding sees the updated node.
            UpdateResult resolved = applyResume(state, resolveUpdate(state, config), SnapshotChange.of(transcript, session.getEntries()), time, name, overrides);
            bindSession(state, session);
            return resolved;
        });
        scheduleSweep();
    }

    /**
     * bindStored runs first, so the state is reset to the stored process's session id and model
     * before history and the stored update apply.
     */
    private void resumeStored(@NotNull SessionState state, @NotNull StoredLoad load, long time, @Nullable String name, @NotNull ResumeResult cache) {
        state.enqueue(() -> {
            AgentType type = load.getExtra().getPrompt().getType();
            AgentConfig config = context.getConfigs().getBackendState(type);
            bindStored(state, load);
            setHistory(state, cache.getHistory());
            return applyStored(state, resolveUpdate(state, config), StoredUpdate.of(load), time, name, resolveContext(cache.getContext(), type, config));
        });
        scheduleSweep();
    }

    @NotNull
    private UpdateResult applyInitialState(@NotNull SessionState state) {
        return publish(state, state.getUpdater().initialTo(), null);
    }

    @NotNull
    private UpdateResult applyNotice(@NotNull SessionState state, @NotNull String title, @Nullable String message) {
        return publish(state, state.getUpdater().noticeTo(title, message), null);
    }

    /**
     * Combines three updater steps: the snapshot comes from the history step, the effects from the
     * snapshot step, and the result counts as changed if any step changed. LIVE states use
     * snapshotTo; others use resumeWith with time, name and overrides.
     */
    @NotNull
    private UpdateResult applyResume(@NotNull SessionState state, @NotNull SessionUpdate update, @NotNull SnapshotChange body, long time, @Nullable String name, @Nullable ApplyContext overrides) {
        StateUpdater updater = state.getUpdater();
        UpdateResult resumeResult = updater.updateTo(update);
        UpdateResult snapshotResult = state.getNode().getMode() == LoadKind.LIVE
                ? updater.snapshotTo(body)
                : updater.resumeWith(update, body, time, name, overrides);
        UpdateResult historyResult = updater.historyTo(time, name);
        return publish(state, new UpdateResult(historyResult.getSnapshot(), snapshotResult.getEffects(), resumeResult.isChanged() || snapshotResult.isChanged() || historyResult.isChanged()), actionHandlers.get(state));
    }

    /**
     * Uses the handler remembered for a steer, if any, so handler effects in the snapshot can run.
     */
    @NotNull
    UpdateResult applySnapshot(@NotNull SessionState state, @NotNull SnapshotChange body) {
        return publish(state, state.getUpdater().snapshotTo(body), actionHandlers.get(state));
    }

    /**
     * Rebinding the same session only re-attaches the existing binding. Otherwise the old binding
     * is disposed, the new one is registered as session output, and the current transcript is
     * applied to it at once.
     */
    private void bindSession(@NotNull SessionState state, @NotNull AgentSession session) {
        threadGuard.run();
        storedProcesses.remove(state);
        cachedSnapshots.remove(state);
        SessionBinding current = liveSessions.get(state);
        if (current != null && current.session == session) {
            current.attach();
            return;
        }
        if (current != null)
            current.dispose();
        SessionBinding binding = new SessionBinding(this, state, session);
        liveSessions.put(state, binding);
        session.addOutput(binding);
        TranscriptSnapshot transcript = session.getTranscript();
        binding.applyTranscript.accept(transcript);
        // The resume is published only when the node already has an update and either a previous
        // binding existed or the state was not LIVE; stored time and name default to 0 and null,
        // and overrides go along only for an unstarted transcript.
        if (state.getNode().getUpdate() != null && (current != null || state.getNode().getMode() != LoadKind.LIVE)) {
            AgentConfig config = context.getConfigs().getBackendState(transcript.getAgentType());
            PromptNode node = state.getNode();
            publish(state, state.getUpdater().resumeWith(resolveUpdate(state, config), SnapshotChange.of(transcript, session.getEntries()), node.getStored() != null ? node.getStored().getTime() : 0L, node.getStored() != null ? node.getStored().getName() : null, !transcript.isStarted() && node.getUpdate() != null ? node.getOverrides() : null), null);
        }
        binding.attach();
    }

    /**
     * Drops any live binding and cached source, then resets the state to the stored process's
     * session id and model.
     */
    private void bindStored(@NotNull SessionState state, @NotNull StoredLoad load) {
        threadGuard.run();
        storedProcesses.put(state, load);
        cachedSnapshots.remove(state);
        SessionBinding binding = liveSessions.remove(state);
        if (binding != null)
            binding.dispose();
        state.reset(load.getProcess().getSessionId(), load.getProcess().getSettings().getModel());
    }

    /**
     * Only the first call per state writes, because Set.add returns false for a state already
     * present; later resumes keep existing messages.
     */
    private void setHistory(@NotNull SessionState state, @NotNull List<String> history) {
        threadGuard.run();
        if (hydratedAgents.add(state))
            state.setMessages(history);
    }

    /**
     * Combines the backend config, the registry's conversion of its type and the storage path
     * resolved for the state's key and type name; the state must have a key.
     */
    @NotNull
    private SessionUpdate resolveUpdate(@NotNull SessionState state, @NotNull AgentConfig config) {
        threadGuard.run();
        return SessionUpdate.of(config, context.getRegistry().convert(config.getType()), snapshotLoader.resolvePath(Checks.notNull(state.getKey()), config.getType().getName()));
    }

    /**
     * Puts the message before the current history and marks the state hydrated, so a later
     * setHistory cannot overwrite the steered text.
     */
    private void prependHistory(@NotNull SessionState state, @NotNull String message) {
        threadGuard.run();
        List<String> prepended = new ArrayList<>(state.getHistory().getMessages());
        prepended.addFirst(message);
        hydratedAgents.add(state);
        state.setMessages(prepended);
    }

    /**
     * Saves the event's text, settings and type to the worktree, as a compose context or under the
     * target's name. The save is tracked only if the node's overrides still equal the published
     * ones and the state is still cached.
     */
    private void dispatchEvent(@NotNull SessionState state, @NotNull DispatchEvent event, @NotNull ApplyContext overrides) {
        EventBody payload = event.getBody();
        ResolvedContext sample = new ResolvedContext(payload.getText(), payload.getSettings(), payload.getType());
        Path path = Checks.notNull(state.getKey()).getWorktree();
        CompletableFuture<Boolean> future;
        if (event.getTarget().getMode() == LoadKind.COMPOSE)
            future = snapshotLoader.saveComposeContext(path, payload.getSettings(), sample);
        else
            future = snapshotLoader.saveProcessContext(path, Checks.notNull(event.getTarget().getName()), sample);

        if (state.getNode().getOverrides().equals(overrides) && recentAgents.containsValue(state)) {
            PendingUpdate update = new PendingUpdate(overrides, future);
            pendingUpdates.put(state, update);
            // The completion is posted to the executor and schedules a sweep only when this entry
            // has not been replaced by a newer pending update.
            future.whenComplete((saved, error) -> context.getExecutor().execute(() -> {
                threadGuard.run();
                if (!closed && pendingUpdates.get(state) == update)
                    scheduleSweep();
            }));
        }
    }

    private void startTurn(@NotNull SessionState state, @NotNull StartCommand command, @NotNull TurnRunner runner, @NotNull TurnSource snapshot, @NotNull BooleanSupplier canFork, @NotNull TurnCallback callback, @NotNull CompletableFuture<Object> future) {
        runner.run(context.getStorage(), context.getExecutor(), new TurnOptions(command.getPrompt(), command.getModel(), command.getMode(), true, snapshot), new TurnCompletion(this, state, command, canFork, runner, callback, future));
    }

    /**
     * False after close, when the node's session id differs from the command's, or when canFork
     * says no; the node's session id must be non-null.
     */
    boolean isStillCurrent(@NotNull SessionState state, @NotNull StartCommand command, @NotNull BooleanSupplier canFork) {
        threadGuard.run();
        return !closed && state.getNode().getSessionId().equals(command.getSessionId()) && canFork.getAsBoolean();
    }

    /**
     * Saves the recent prompt, publishes the fork on the source state, then resumes the target
     * state (found by the forked transcript's id) and binds the new session to it.
     */
    void forkAgent(@NotNull SessionState state, @NotNull StartCommand command, @NotNull ForkRequest request, @NotNull TurnCallback callback) {
        snapshotLoader.saveRecent(request.getRepository(), new GlobalPrompt(request.getText(), request.getSettings()));
        TranscriptSnapshot transcript = request.getSession().getTranscript();
        SessionUpdate update = resolveUpdate(state, context.getConfigs().getBackendState(transcript.getAgentType()));
        publish(state, state.getUpdater().forkTo(command, update), null);
        AgentPrompt prompt = request.getRepository().getConversation().getPrompt();
        SessionState target = getAgent(new SessionKey(prompt.getRepository(), prompt.getWorktree()), transcript.getSessionId());
        ProcessRecord stored = target.getNode().getStored();
        target.enqueue(() -> {
            UpdateResult resolved = applyResume(target, update, SnapshotChange.of(transcript, request.getSession().getEntries()), stored != null ? stored.getTime() : 0L, stored != null ? stored.getName() : null, null);
            // A fresh repository gets empty history, but only if the target was not hydrated yet,
            // since setHistory writes once per state.
            if (request.getRepository().isFresh())
                setHistory(target, List.of());
            bindSession(target, request.getSession());
            return resolved;
        });
        refreshAll();
        pruneSnapshots();
        callback.accept(request);
    }

    // the waiter is registered at the session and runs the action when its condition is met
    private void whenDetached(@NotNull AgentSession session, @NotNull Runnable runnable) {
        // The flag is shared with the waiter; check runs once right after the waiter is registered
        // as session output.
        AtomicBoolean started = new AtomicBoolean();
        DetachWaiter waiter = new DetachWaiter(this, session, started, runnable);
        session.addOutput(waiter);
        waiter.check();
    }

    /**
     * When the update changed the overrides, they are recorded with no save future; isEvictable
     * then refuses the state while its overrides still equal them, e.g. text edited from "a" to
     * "ab" and still "ab".
     */
    @NotNull
    private UpdateResult applyAndPublish(@NotNull SessionState state, @NotNull ApplyContext overrides, @NotNull UpdateResult result) {
        if (!overrides.equals(result.getSnapshot().getOverrides()))
            pendingUpdates.put(state, new PendingUpdate(result.getSnapshot().getOverrides(), null));
        return publish(state, result, null);
    }

    /**
     * After close the node is returned unchanged. Otherwise the result is queued with the loading
     * flag taken from pendingLoads, and effects run in order; every effect besides dispatch and
     * clear needs a non-null handler.
     */
    @NotNull
    private UpdateResult publish(@NotNull SessionState state, @NotNull UpdateResult result, @Nullable ActionHandler actionHandler) {
        if (closed)
            return emptyState(state);
        state.enqueue(() -> {
            state.setLoading(pendingLoads.containsKey(state));
            return state.applyResult(result);
        });
        for (InputEffect effect : result.getEffects()) {
            if (effect instanceof DispatchEvent event)
                dispatchEvent(state, event, result.getSnapshot().getOverrides());
            else if (effect instanceof ClearEffect) {
                AgentSession session = findSession(state);
                if (session != null)
                    session.clear();
            } else {
                ActionHandler handler = Checks.notNull(actionHandler);
                // The state is snapshotted before the command starts; when the command finishes in
                // any way, finishCommand is published on the executor and a sweep is scheduled.
                if (effect instanceof StartCommand command) {
                    snapshotState(state);
                    handler.startCommand(state, command).whenComplete((v, e) -> context.getExecutor().execute(() -> {
                        publish(state, state.getUpdater().finishCommand(command.getSessionId(), command.getTurnId()), null);
                        scheduleSweep();
                    }));
                } else if (effect instanceof PromptEffect command)
                    handler.runPrompt(state, command);
                else if (effect instanceof SteerRequest command) {
                    // The handler is kept so publishes made while steering can still run handler
                    // effects; steerDone reports success only when the steer future completed
                    // without error.
                    actionHandlers.put(state, handler);
                    steer(state, command).whenComplete((v, e) -> context.getExecutor().execute(() -> {
                        publish(state, state.getUpdater().steerDone(command.getId(), e == null), handler);
                        scheduleSweep();
                    }));
                }
            }
        }
        // With nothing queued in the updater, no remembered handler is needed anymore.
        if (!state.getUpdater().hasQueued())
            actionHandlers.remove(state);
        // Effects are stripped from the returned result so callers cannot run them a second time.
        return new UpdateResult(result.getSnapshot(), List.of(), result.isChanged());
    }

    /**
     * Fails at once without a live session. Otherwise the text is placed before the history,
     * appended to the target's stored messages, and sent to the session.
     */
    @NotNull
    private CompletableFuture<?> steer(@NotNull SessionState state, @NotNull SteerRequest request) {
        AgentSession session = findSession(state);
        if (session == null)
            return CompletableFuture.failedFuture(new IllegalStateException("Agent steering is not available."));
        prependHistory(state, request.getText());
        snapshotLoader.appendFor(Checks.notNull(state.getKey()).getWorktree(), Checks.notNull(request.getTarget().getName()), request.getText());
        return session.steer(request.getText());
    }

    /**
     * A state without a session id gets null; a bus session is accepted only when the state's key
     * matches its transcript.
     */
    @Nullable
    private AgentSession findSession(@NotNull SessionState state) {
        String id = state.getSessionId();
        AgentSession session = id != null ? context.getEventBus().getSession(id) : null;
        return session != null && Checks.notNull(state.getKey()).matches(session.getTranscript()) ? session : null;
    }

    /**
     * Entries are keyed by path, name and forced flag; computeIfAbsent also marks an existing
     * entry as recently used. Each call schedules a sweep and, for worktree keys, loads recent
     * prompts and publishes them.
     */
    @NotNull
    private SessionState getOrCreate(@NotNull SessionKey key, @NotNull String agentName, boolean forced) {
        threadGuard.run();
        Path path = key.getWorktree() != null ? key.getWorktree() : key.getRepository();
        SessionCacheKey cacheKey = new SessionCacheKey(path, agentName, forced);
        SessionState state = recentAgents.computeIfAbsent(cacheKey, ignored -> {
            SessionState created = new SessionState(threadGuard, key, forced ? null : agentName);
            // Any change reported by the state schedules a sweep, so idle states can be evicted
            // later.
            created.addListener(this::scheduleSweep);
            return created;
        });
        scheduleSweep();
        if (key.getWorktree() != null)
            snapshotLoader.loadRecent(key.getWorktree(), context.getExecutor(), recent -> publish(state, state.getUpdater().recentTo(recent), null));
        return state;
    }

    final void scheduleSweep() {
        threadGuard.run();
        if (closed || pruneScheduled)
            return;
        pruneScheduled = true;
        // The flag is cleared first, so a sweep requested while this task runs gets its own task.
        context.getExecutor().execute(() -> {
            threadGuard.run();
            pruneScheduled = false;
            if (closed)
                return;
            // keeps at most the 16 most recently used evictable agents
            List<SessionState> values = recentAgents.values().stream().filter(this::isEvictable).toList();
            // The filtered list keeps access order, least recent first, so the loop removes the
            // first size minus 16 entries; with 20 evictable states, indexes 0 to 3 are evicted
            // and disposed.
            for (int i = 0; i < values.size() - 16; i++) {
                SessionState state = values.get(i);
                evict(state);
                state.dispose();
            }
        });
    }

    /**
     * Refuses states with no session id, busy, terminal or pending nodes, queued or non-idle
     * updaters, pending loads or live bindings. With a tracked save, the state is evictable only
     * after that save completed normally with true.
     */
    private boolean isEvictable(@NotNull SessionState state) {
        if (state.getSessionId() == null || state.isBusy() || state.getNode().isTerminal() || state.getNode().isPending()
                || state.getUpdater().hasQueued() || !state.getUpdater().isIdle()
                || pendingLoads.containsKey(state) || liveSessions.containsKey(state)) {
            return false;
        }
        PendingUpdate update = pendingUpdates.get(state);
        if (update == null)
            return true;
        CompletableFuture<Boolean> future = update.getFuture();
        return future == null ? !update.getOverrides().equals(state.getNode().getOverrides())
                : future.isDone() && !future.isCompletedExceptionally() && Boolean.TRUE.equals(future.join());
    }

    /**
     * Removes the state from every map and disposes its binding; callers dispose the state itself.
     */
    private void evict(@NotNull SessionState state) {
        recentAgents.values().remove(state);
        SessionBinding binding = liveSessions.remove(state);
        if (binding != null)
            binding.dispose();
        storedProcesses.remove(state);
        cachedSnapshots.remove(state);
        pendingUpdates.remove(state);
        pendingLoads.remove(state);
        hydratedAgents.remove(state);
        actionHandlers.remove(state);
    }

    /**
     * Returns null when no context was read, which callers pass on as no overrides.
     */
    @Nullable
    private static ApplyContext resolveContext(@Nullable ResolvedContext context, @NotNull AgentType type, @NotNull AgentConfig config) {
        if (context == null)
            return null;
        ResolvedContext resolved = ContextResolver.resolve(context, type, config);
        return ApplyContext.of(resolved.getText(), resolved.getSettings(), config);
    }

    /**
     * Throws IllegalStateException when the transcript's owner is not a ConversationContext.
     */
    @NotNull
    private static ConversationContext requireConversation(@NotNull TranscriptSnapshot transcript) {
        if (transcript.getOwner() instanceof ConversationContext conversation)
            return conversation;
        throw new IllegalStateException("Agent snapshot requires SgAgentConversation context.");
    }

    /**
     * Reports the current node with no effects and unchanged, for calls made after close.
     */
    @NotNull
    private static UpdateResult emptyState(@NotNull SessionState state) {
        return new UpdateResult(state.getNode(), List.of(), false);
    }
}
