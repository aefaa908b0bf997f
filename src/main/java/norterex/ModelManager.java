/*
 * Coordinates asynchronous refreshes of one repository model and publishes their results on the UI
 * thread. Requests from the UI, graph changes and file-monitor events are merged into one pending
 * RefreshTarget under the targetState monitor, and each merge draws a new sequence number.
 * runRefresh does the work under a gate and passes each result back through the UI thread. A
 * result is applied only if its sequence still matches the latest request, so newer requests
 * quietly replace older ones. If the snapshot changed during a refresh, provider and CI state are
 * merged three ways before listeners and the state listener hear about the new model.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.syntevo.norterex.RepositoryContext;

import norterex.FileSelection.Kind;
import norterex.FileSelection.Status;

public final class ModelManager {
    static final ActionLog log = Resources.getLogger("norterex.std.model.manager");

    final Object lock;

    /**
     * Watches the repository root. Its change callback merges file events into the pending target
     * and submits them directly to the serial executor.
     */
    final FileMonitor fileMonitor;

    @NotNull
    final UiThread uiThread;

    private final RepositoryContext repositoryContext;

    /**
     * Sentinel snapshot built once in the constructor. isReady and runRefresh compare against it
     * by identity (==), so it must never be swapped for an equal copy.
     */
    private final ModelSnapshot disposedState;
    /**
     * Holds the published snapshot, the requested RefreshTarget and the sequence counter. Every
     * read and write of it in this class happens while synchronized on this object.
     */
    final TargetState targetState;
    private final TaskScheduler taskScheduler;
    private final ProviderResolver providerResolver;
    private final Settings settings;

    /**
     * Runs ScheduledRefresh tasks one after another. cancelPending drops queued work, and isBusy
     * lets extendGraph refuse to stack a second request.
     */
    @NotNull
    private final SerialExecutor serialExecutor;

    @NotNull
    private final AsyncRunner asyncRunner;

    @NotNull
    private final StateListener stateListener;

    @NotNull
    private final NoteDetails refreshHooks;

    @NotNull
    private final FileStatusSource fileStatusSource;

    /**
     * Acquired for the whole of runRefresh and released in its finally block. While it is not
     * idle, isModelStale reports the model as stale.
     */
    private final RefreshGate refreshGate;
    /**
     * Added to, removed from and notified only on the UI thread, as the checks in those methods
     * assert.
     */
    private final List<ModelListener> listeners;
    /**
     * Unlike listeners, this list is added to without a UI-thread check, and it is notified from
     * whatever thread runs runRefresh.
     */
    private final List<ProgressListener> progressListeners;

    /**
     * Volatile because the file monitor reads it on its own thread. The callback copies it to a
     * local once, so a concurrent change cannot turn it null between the check and the call.
     */
    @Nullable
    volatile ModelHook pathFilter;

    @NotNull
    final ParentWindow parentWindow;

    /**
     * The numbered throwNull calls identify which parameter was null. The manager starts with the
     * same snapshot that dispose later restores, so the identity checks in isReady and runRefresh
     * cannot tell the initial state from a disposed one.
     */
    public ModelManager(@NotNull ModelSource modelSource, @NotNull RepositoryContext repositoryContext, @NotNull TaskScheduler taskScheduler, @NotNull ProviderResolver providerResolver, @NotNull Settings settings, @NotNull Executor executor, @NotNull StateListener stateListener, @NotNull NoteDetails refreshHooks, @NotNull FileStatusSource fileStatusSource, @NotNull UiThread uiThread, @NotNull ParentWindow parentWindow) {
        if (modelSource == null) throwNull(0);
        if (repositoryContext == null) throwNull(1);
        if (taskScheduler == null) throwNull(2);
        if (providerResolver == null) throwNull(3);
        if (settings == null) throwNull(4);
        if (executor == null) throwNull(5);
        if (stateListener == null) throwNull(6);
        if (refreshHooks == null) throwNull(7);
        if (fileStatusSource == null) throwNull(8);
        if (uiThread == null) throwNull(9);
        if (parentWindow == null) throwNull(10);
        this.lock = new Object();
        this.refreshGate = new RefreshGate(true);
        this.listeners = new ArrayList<>();
        this.progressListeners = new ArrayList<>();
        this.repositoryContext = repositoryContext;
        this.taskScheduler = taskScheduler;
        this.settings = settings;
        this.serialExecutor = new SerialExecutor(executor);
        this.asyncRunner = new AsyncRunner(repositoryContext.getExecutor());
        this.stateListener = stateListener;
        this.refreshHooks = refreshHooks;
        this.fileStatusSource = fileStatusSource;
        this.uiThread = uiThread;
        // File events carry RefreshMode.NONE and use applyTarget with immediate set to true. They
        // therefore go straight to the serial executor, without cancelling queued work and without
        // passing through the task scheduler.
        this.fileMonitor = new FileMonitor((commitsChanged, paths, rootPath) -> {
            RefreshTarget refreshTarget = updateTarget(commitsChanged, paths, RefreshMode.NONE, null, null, "refreshControllers");
            log.debug("file monitor events (target " + refreshTarget + ")");
            applyTarget(refreshTarget, true);
        }, (pathsWithRepos, explicit) -> {
            ModelHook filter = this.pathFilter;
            return filter != null ? filter.filterPaths(pathsWithRepos, explicit) : pathsWithRepos;
        }, repositoryContext.getExecutor(), repositoryContext.getFileWatcher(), repositoryContext.getPathResolver());
        // Sequence 0 marks the state before any request. isReady waits for a requested sequence
        // above 0.
        RefreshTarget refreshTarget = RefreshTarget.of(0);
        this.disposedState = ModelSnapshot.of(Model.of(modelSource.getRoot(), refreshTarget), GraphSeeds.EMPTY);
        this.targetState = new TargetState(this.disposedState, refreshTarget);
        this.parentWindow = parentWindow;
        this.providerResolver = providerResolver;
    }

    public Model getModel() {
        return requireModel();
    }

    /**
     * Compares the sequence of the latest request with the sequence in the current model's
     * snapshot id. For example, requested 5 against a model built for 4 means stale. A refresh
     * holding the gate also counts as stale, even when the sequences match.
     */
    public boolean isModelStale() {
        synchronized (this.targetState) {
            int modelSeq = this.targetState.getTarget().getSnapshotId().sequence;
            int requestedSeq = this.targetState.getRequested().sequence;
            return requestedSeq != modelSeq || !this.refreshGate.isIdle();
        }
    }

    /**
     * True only while the snapshot is still the sentinel and at least one request has drawn a
     * sequence above 0.
     */
    public boolean isReady() {
        Checks.assertUiThread();
        synchronized (this.targetState) {
            return this.targetState.getSnapshot() == this.disposedState && this.targetState.getRequested().sequence > 0;
        }
    }

    /**
     * Cancels queued refreshes first, then stops watching the root. Finally it restores the
     * sentinel with a fresh sequence, so any refresh still in flight fails the sequence check in
     * onRefreshFinished and is dropped instead of bringing the model back.
     */
    public void dispose() {
        Checks.assertUiThread();
        log.debug("dispose");
        this.serialExecutor.cancelPending();
        RepositoryRoot root = requireModel().getRoot();
        if (root != null) {
            this.fileMonitor.stopMonitoring(root);
        }
        synchronized (this.targetState) {
            this.targetState.update(this.disposedState, RefreshTarget.of(this.targetState.nextSequence()), "dispose");
        }
    }

    /**
     * Does nothing when the seeds are unchanged or no graph has been loaded yet. Otherwise it
     * stores the new seeds with the current model, then re-issues the pending request with the
     * same contents but a new sequence. That makes any running refresh obsolete and schedules one
     * that uses the new seeds.
     */
    public void setGraphSeeds(@NotNull GraphSeeds seeds) {
        ModelSnapshot currentState;
        RefreshTarget targetAfter;
        if (seeds == null) throwNull(11);
        Checks.assertUiThread();
        synchronized (this.targetState) {
            currentState = this.targetState.getSnapshot();
            targetAfter = this.targetState.getRequested();
            Model model = currentState.model;
            if (seeds.equals(currentState.seeds)) {
                return;
            }
            LogGraph logGraph = model.getGraph();
            if (logGraph == null) {
                return;
            }
            this.targetState.update(ModelSnapshot.of(currentState.model, seeds), null, "setGraphSeeds");
            targetAfter = updateTarget(targetAfter.stale, targetAfter.paths, targetAfter.mode, null, null, "setGraphSeeds");
        }
        log.debug("set graph seeds " + seeds + ", (target " + targetAfter + ")");
        scheduleRefresh(targetAfter, this.uiThread.getParentWindow());
    }

    /**
     * Skips the request when no graph exists or when the serial executor is already busy, so
     * repeated calls cannot stack page loads. The revision is merged into the target so the
     * refresh can reveal it.
     */
    public void extendGraph(@Nullable Ref revision) {
        Checks.assertUiThread();
        ModelSnapshot currentState;
        RefreshTarget targetAfter;
        synchronized (this.targetState) {
            currentState = this.targetState.getSnapshot();
            targetAfter = this.targetState.getRequested();
            LogGraph logGraph = currentState.model.getGraph();
            if (logGraph == null) {
                return;
            }
            if (this.serialExecutor.isBusy()) {
                return;
            }
            this.targetState.update(ModelSnapshot.of(currentState.model, currentState.seeds, HistoryView.PAGE_SIZE), null, "extendGraph");
            targetAfter = updateTarget(targetAfter.stale, targetAfter.paths, targetAfter.mode, revision, null, "extendGraph");
        }
        log.debug("extends graph");
        scheduleRefresh(targetAfter, this.uiThread.getParentWindow());
    }

    /**
     * An explicit refresh cancels queued serial work and goes through the task scheduler, unlike
     * file events, which are submitted straight to the serial executor.
     */
    public void refresh(boolean commitsChanged, @NotNull Collection<Path> paths, RefreshMode mode) {
        if (paths == null) throwNull(12);
        Checks.assertUiThread();
        RefreshTarget refreshTarget = updateTarget(commitsChanged, paths, mode, null, null, "refresh");
        log.debug("refresh: commits=" + commitsChanged + ";paths=" + paths.size() + " (target " + refreshTarget + ")");
        applyTarget(refreshTarget, false);
    }

    public void addListener(@NotNull ModelListener listener) {
        if (listener == null) throwNull(13);
        Checks.assertUiThread();
        this.listeners.add(listener);
    }

    public void removeListener(@NotNull ModelListener listener) {
        if (listener == null) throwNull(14);
        Checks.assertUiThread();
        Checks.assertTrue(this.listeners.contains(listener));
        this.listeners.remove(listener);
    }

    public void addProgressListener(ProgressListener listener) {
        this.progressListeners.add(listener);
    }

    /**
     * Returns early when the current model already has a root. Otherwise it schedules a
     * ModelInitializer with the consumer.
     */
    public void initialize(@NotNull BiConsumer<RepositoryRoot, ParentWindow> initialStatusConsumer) {
        if (initialStatusConsumer == null) throwNull(15);
        synchronized (this.targetState) {
            if (this.targetState.getTarget().getRoot() != null) {
                return;
            }
        }
        log.debug("initializing model");
        this.taskScheduler.schedule(new ModelInitializer(this, this.uiThread, initialStatusConsumer));
    }

    public void watchRoot(RepositoryRoot repositoryRoot) {
        this.fileMonitor.startMonitoring(repositoryRoot);
    }

    /**
     * Runs the refresh on the calling thread with CancelToken.NONE. The ModelHolder collects the
     * ModelCallback only once onRefreshFinished runs on the UI thread. The returned handle builds
     * that callback with a null consumer if it has arrived by then, and does nothing otherwise. A
     * DiffException is only logged and still yields the same kind of handle.
     */
    public RefreshHandle refreshAndResumeMonitoring(@NotNull RepositoryRoot repositoryRoot, @NotNull Set<Path> paths, RefreshMode mode, @Nullable Ref ref, @Nullable ModelExtras extras, @NotNull ParentWindow parentWindow) {
        if (repositoryRoot == null) throwNull(16);
        if (paths == null) throwNull(17);
        if (parentWindow == null) throwNull(18);
        WatchedPaths watchedPaths = this.fileMonitor.resumeMonitoring(repositoryRoot, paths);
        RefreshTarget refreshTarget = updateTarget(watchedPaths.hasCommitChanges(), watchedPaths.getPaths(true, false), mode, ref, extras, "refreshAndResumeFileMonitoring");
        log.debug("refresh and resume file monitoring (target " + refreshTarget + ")");
        ModelHolder<ModelCallback> modelHolder = new ModelHolder<>();
        try {
            runRefresh(refreshTarget, CancelToken.NONE, parentWindow, modelHolder);
            return window -> {
                ModelCallback modelPublication = modelHolder.getValue();
                if (modelPublication != null) {
                    modelPublication.build(null);
                }
            };
        } catch (DiffException e) {
            log.error(e.getMessage());
            return window -> {
                ModelCallback modelPublication = modelHolder.getValue();
                if (modelPublication != null) {
                    modelPublication.build(null);
                }
            };
        }
    }

    public boolean isMonitoring() {
        Model model = requireModel();
        return this.fileMonitor.isMonitoring(Collections.singleton(model.getRoot()));
    }

    /**
     * Merges a new request into the pending one. Paths are unioned, stale flags ORed, modes
     * combined by RefreshMode.merge, and a non-null ref or extras replaces the old one. For
     * example, pending {a} with stale false, plus commitsChanged true and {b}, gives stale true
     * with {a, b} and a new sequence. Only the requested target is replaced here; the snapshot
     * argument is null.
     */
    private RefreshTarget updateTarget(boolean commitsChanged, Collection<Path> paths, RefreshMode mode, @Nullable Ref ref, @Nullable ModelExtras extras, @NotNull String reason) {
        if (reason == null) throwNull(19);
        RefreshTarget refreshTarget;
        synchronized (this.targetState) {
            RefreshTarget currentRequested = this.targetState.getRequested();
            HashSet<Path> mergedPaths = new HashSet<>(currentRequested.paths);
            mergedPaths.addAll(paths);
            ModelExtras mergedExtras = extras != null ? extras : currentRequested.extras;
            boolean mergedStale = currentRequested.stale || commitsChanged;
            RefreshMode mergedMode = RefreshMode.merge(currentRequested.mode, mode);
            Ref mergedRevision = ref != null ? ref : currentRequested.revision;
            int actualLastSequence = this.targetState.nextSequence();
            refreshTarget = new RefreshTarget(mergedStale, mergedPaths, mergedMode, actualLastSequence, mergedRevision, mergedExtras);
            log.info("Updating target for " + this.targetState.getTarget() + " to " + refreshTarget + ", requested was " + RefreshTarget.of(actualLastSequence, commitsChanged, mode, paths, null) + ": " + reason);
            this.targetState.update(null, refreshTarget, reason);
        }
        return refreshTarget;
    }

    /**
     * Immediate requests are submitted to the serial executor as they are. The others first cancel
     * queued serial work, then go through the task scheduler.
     */
    private void applyTarget(RefreshTarget refreshTarget, boolean immediate) {
        if (immediate) {
            scheduleRefresh(refreshTarget, this.uiThread.getParentWindow());
            return;
        }
        this.serialExecutor.cancelPending();
        this.taskScheduler.schedule(new ModelRefreshTask(this, this.uiThread, refreshTarget));
    }

    void scheduleRefresh(@NotNull RefreshTarget refreshTarget, @NotNull ParentWindow parentWindow) {
        if (refreshTarget == null) throwNull(20);
        if (parentWindow == null) throwNull(21);
        this.serialExecutor.submit(new ScheduledRefresh(this, refreshTarget, parentWindow));
    }

    /**
     * A null target model is reported as a broken return contract (index 22), which throws
     * IllegalStateException.
     */
    @NotNull
    private Model requireModel() {
        Model model;
        synchronized (this.targetState) {
            model = this.targetState.getTarget();
        }
        if (model == null) throwNull(22);
        return model;
    }

    /**
     * Blocks on the refresh gate, then decides how much work is needed. A request that is obsolete
     * by sequence, or aimed at the disposed sentinel, returns without work. Otherwise the
     * refresher is started with a callback that sends each result through onRefreshFinished. A
     * CancelledException is only logged. A DiffException is logged and rethrown. In every case the
     * finally block clears the refreshing flag and frees the gate.
     */
    void runRefresh(@NotNull RefreshTarget refreshTarget, @NotNull CancelToken cancelToken, @NotNull ParentWindow parentWindow, @NotNull Consumer<ModelCallback> resultConsumer) throws DiffException {
        if (refreshTarget == null) throwNull(23);
        if (cancelToken == null) throwNull(24);
        if (parentWindow == null) throwNull(25);
        if (resultConsumer == null) throwNull(26);
        logRefresh("waiting to start", refreshTarget);
        this.refreshGate.acquire();
        try {
            logRefresh("started", refreshTarget);
            // Sent before the cancel check, so the finally block always pairs it with a false,
            // even when the run stops at once.
            notifyRefreshing(true);
            if (cancelToken.isCancelled()) {
                logRefresh("stopped", refreshTarget);
                return;
            }
            ModelSnapshot initialState;
            synchronized (this.targetState) {
                initialState = this.targetState.getSnapshot();
                RefreshTarget after = this.targetState.getRequested();
                // A newer updateTarget call has drawn another sequence since this target was
                // built, so the newer refresh will cover this one's paths.
                if (after.sequence != refreshTarget.sequence) {
                    log.info("Skipping obsolete model refresh for " + initialState.model);
                    logRefresh("skipping obsolete", refreshTarget);
                    return;
                }
                if (initialState == this.disposedState) {
                    log.info("Skipping refresh for disposed model " + initialState.model);
                    logRefresh("skipping disposed", refreshTarget);
                    return;
                }
            }
            ModelRefresher refresher = createRefresher(parentWindow);
            // Records the model this refresh starts from. onRefreshFinished compares it with the
            // published model to detect changes made in between.
            ModelHolder<Model> holder = new ModelHolder<>(initialState.model);
            Model model = holder.requireValue();
            // Resolves the stored seeds against the requested revision, so that commit can be part
            // of the graph.
            GraphSeeds seeds = initialState.seeds.resolve(refreshTarget.revision);
            boolean commitsRequested = false;
            // Commits must be reloaded when they were marked stale, when the mode is active, or
            // when the model is not yet complete.
            if (refreshTarget.stale || refreshTarget.mode.isActive() || !model.isComplete()) {
                commitsRequested = true;
            }
            HeadState head = model.getHeadState();
            HeadStatus status = head != null ? head.getStatus() : null;
            Collection targetPaths;
            // Without commit info, or when the commits changed, the whole working tree has to be scanned.
            if ((model.getCommitSummary() == null || refreshTarget.stale) && status != HeadStatus.EMPTY) {
                targetPaths = Collections.singleton(new FileSelection(Kind.DIRECTORY, Status.ALL));
            } else {
                targetPaths = refreshTarget.paths;
            }
            log.info("Starting refresh of " + model + ", target=" + refreshTarget);
            logRefresh("progressing", refreshTarget);
            boolean seedsChanged = !ModelRefresher.matchesSeeds(model, seeds);
            // With no commit reload and no paths, only cheaper work is done. Providers are
            // refreshed alone when the seeds match and the graph can be reused; otherwise only the
            // graph is rebuilt.
            if (!commitsRequested && targetPaths.size() < 1) {
                if (!seedsChanged && ModelRefresher.isGraphReusable(model, seeds)) {
                    refresher.refreshProviders(model, refreshTarget, initialState.providerState, cancelToken, (refreshedModel, finished) -> onRefreshFinished(refreshTarget, resultConsumer, refreshedModel, holder, seeds, refresher, finished));
                } else {
                    refresher.refreshGraph(model, seeds, refreshTarget, cancelToken, (refreshedModel, finished) -> onRefreshFinished(refreshTarget, resultConsumer, refreshedModel, holder, seeds, refresher, finished));
                }
            } else {
                GraphSeeds seedsBeforeRefresh = model.getSeeds();
                // Seeds are passed only when commits are reloaded or the resolved seeds differ
                // from the model's. For example, no commit reload with equal seeds gives null.
                GraphSeeds nextSeeds = (commitsRequested || !Objects.equals(seeds, seedsBeforeRefresh)) ? seeds : null;
                refresher.refresh(model, nextSeeds, refreshTarget, seedsChanged, targetPaths, cancelToken, (refreshedModel, finished) -> onRefreshFinished(refreshTarget, resultConsumer, refreshedModel, holder, seeds, refresher, finished));
            }
        } catch (CancelledException e) {
            Path cancelledRepo;
            synchronized (this.targetState) {
                cancelledRepo = this.targetState.getTarget().getPath();
            }
            log.info("refresh of " + cancelledRepo + " cancelled");
        } catch (DiffException e) {
            logRefresh("failed (" + e.getMessage() + ")", refreshTarget);
            throw e;
        } finally {
            notifyRefreshing(false);
            this.refreshGate.release();
        }
    }

    /**
     * Runs the result on the UI thread, wrapped as a ModelCallback that the result consumer
     * builds. It drops results whose sequence is obsolete. Otherwise it publishes the model,
     * notifies listeners and, for finished active refreshes, runs the provider and settings hooks.
     */
    private void onRefreshFinished(@NotNull RefreshTarget refreshTarget, @NotNull Consumer<ModelCallback> resultConsumer, Model model, @NotNull ModelHolder<Model> modelHolder, GraphSeeds seeds, ModelRefresher refresher, boolean finished) {
        if (refreshTarget == null) throwNull(27);
        if (resultConsumer == null) throwNull(28);
        if (modelHolder == null) throwNull(29);
        logRefresh(finished ? "finished" : "concluded", refreshTarget);
        this.uiThread.invokeLater(window -> resultConsumer.accept(modelConsumer -> {
            Checks.assertUiThread();
            Model modelToSet;
            synchronized (this.targetState) {
                RefreshTarget actualRequested = this.targetState.getRequested();
                int sequence = refreshTarget.sequence;
                if (actualRequested.sequence != sequence) {
                    log.info("Dropping obsolete model refresh R" + sequence + " for " + model + ", finished=" + finished + ", stateModel=" + this.targetState.getTarget());
                    logRefresh("skipping from GUI", refreshTarget);
                    return;
                }
                // If the published model is no longer the one this refresh started from, something
                // else replaced it. Provider and CI state are then merged three ways: from the new
                // result, the start model and the latest model.
                Model oldModel = this.targetState.getSnapshot().model;
                Model stateModel = modelHolder.requireValue();
                modelToSet = model;
                if (oldModel != stateModel) {
                    log.info("Model has changed since refresh start from " + stateModel + " to " + oldModel + " (finished=" + finished + ")");
                    modelToSet = mergeProviderState(this.providerResolver.resolve(model.getHeadState()), model, stateModel, oldModel);
                    modelToSet = mergeCiState(modelToSet, stateModel, oldModel);
                }
                // Updating the holder makes a later partial result of the same refresh compare
                // against the model published now.
                modelHolder.setValue(modelToSet);
                ModelSnapshot nextSnapshot = ModelSnapshot.of(modelToSet, seeds);
                // A finished refresh resets the request to a bare target with the same sequence,
                // clearing the merged paths and flags. A partial one keeps the request so the
                // remaining work stays pending.
                RefreshTarget targetToSet = finished ? RefreshTarget.of(sequence) : actualRequested;
                this.targetState.update(nextSnapshot, targetToSet, finished ? "finishModelRefresh" : "concludeModelRefresh");
            }
            logRefresh("setting to GUI", refreshTarget);
            // The snapshot has already been updated, but partial results whose model fails the
            // strict completeness check are not shown to listeners.
            if (!finished && isModelIncomplete(modelToSet, true)) {
                log.info("Skipping update for refresh R" + refreshTarget.sequence + " for too incomplete model " + modelToSet);
                return;
            }
            HeadState head = modelToSet.getHeadState();
            // Without a usable head there is nothing to verify or show, so only the consumer and
            // the cleared-state listener are informed.
            if (head == null || head.getStatus() == HeadStatus.UNAVAILABLE) {
                if (modelConsumer != null) {
                    modelConsumer.accept(modelToSet, window);
                }
                this.stateListener.onModelCleared(modelToSet.getPath());
                return;
            }
            verifyModel(modelToSet);
            prepareModel(modelToSet);
            Revelation revelation;
            // The requested commit is missing and the refresher hit its commit limit, so revealing
            // it is abandoned with a warning rather than loading more history.
            if (refreshTarget.revision != null && refresher.isCommitLimitReached() && modelToSet.getGraph().findCommit(refreshTarget.revision) == null) {
                revelation = Revelation.NONE;
                MessageDialogs.showWarning("stdModelRefreshGraphPerformanceLimitReached", "Reveal", "Revealing the requested commit has failed.", "It is not possible to reveal the requested commit in the current graph, because the graph would grow too large.\n\nIf you really need to load a large number of old commits, you can adjust this limit in the Preferences, section Low-level Properties, using 'log.graph.refresh.commitLimit'.", false, window);
            } else {
                revelation = new Revelation(refreshTarget.revision, refreshTarget.extras, false);
            }
            log.debug("new state (target " + refreshTarget + "): " + seeds + ", finished=" + finished + ", revelation=" + revelation);
            notifyListeners(modelToSet, revelation, finished);
            // The hook chain runs only once, after the final result of an active refresh. SILENT
            // mode is passed on to the settings hook.
            if (refreshTarget.mode.isActive() && finished) {
                List<ModelHook> hooks = List.of(new ProviderHook(this.providerResolver), new SettingsHook(this.settings, refreshTarget.mode == RefreshMode.SILENT));
                applyFilters(modelToSet, hooks, hooks, 0);
            }
            if (modelConsumer != null) {
                modelConsumer.accept(modelToSet, window);
            }
            CommitSummary summary = modelToSet.getCommitSummary();
            this.stateListener.onModelUpdated(head, summary != null ? Integer.valueOf(summary.getCommitCount()) : null);
        }));
    }

    /**
     * A new refresher is built for each run, using the window for the status provider and the
     * commit filter.
     */
    @NotNull
    private ModelRefresher createRefresher(@NotNull ParentWindow parentWindow) {
        if (parentWindow == null) throwNull(30);
        StatusFilter statusFilter = StatusFilter.of(new StatusFilterItem(StatusKind.untrackedMissing));
        CommitFilter filter = this.repositoryContext.getLoaderFactory().createFilter(this.repositoryContext.getRepoPath(), parentWindow);
        return new ModelRefresher(statusFilter, this.repositoryContext.getRefSource(), revision -> Formatter.getInstance().format(revision), this.repositoryContext.getStatusProvider(false, parentWindow), this.repositoryContext.getExecutor(), true, this.providerResolver, true, filter, this.fileStatusSource, this.stateListener, this.refreshHooks);
    }

    private void notifyListeners(Model model, @NotNull Revelation revelation, boolean finished) {
        if (revelation == null) throwNull(31);
        Checks.assertUiThread();
        // Iterates over a copy, so a listener may add or remove listeners while being notified
        // without breaking the loop.
        for (Iterator<ModelListener> iterator = new ArrayList<>(this.listeners).iterator(); iterator.hasNext();) {
            ModelListener listener = iterator.next();
            listener.notifyChanged(model, revelation, finished);
        }
    }

    private void notifyRefreshing(boolean state) {
        for (ProgressListener listener : this.progressListeners) {
            listener.refreshingChanged(state);
        }
    }

    private void notifyStatus(@NotNull String text, boolean important) {
        if (text == null) throwNull(32);
        for (ProgressListener listener : this.progressListeners) {
            listener.statusChanged(text, important);
        }
    }

    /**
     * Walks the hooks in order. A hook whose check returns null is skipped at the same iteration.
     * The first hook that returns work hands the rest of the chain to a RetryTask on the async
     * runner. For example, if the provider hook returns null and the settings hook returns work,
     * the RetryTask receives the settings hook, its work and no remaining hooks. Iteration 10 or
     * more stops the chain with a warning.
     */
    void applyFilters(Model model, List<ModelHook> hooks, List<ModelHook> filters, int iteration) {
        if (hooks.isEmpty()) {
            return;
        }
        // The names are computed from the current hooks so the cap warning lists the ones still
        // outstanding.
        List<String> names = hooks.stream().map(hook -> hook.getName()).toList();
        if (iteration >= 10) {
            log.warn("Could not successfully refresh " + names + " within 10 iterations.");
            return;
        }
        ModelHook currentHook = hooks.getFirst();
        List<ModelHook> remainingHooks = hooks.subList(1, hooks.size());
        Object work = currentHook.check(model, this.repositoryContext);
        if (work == null) {
            applyFilters(model, remainingHooks, filters, iteration);
        } else {
            this.asyncRunner.run(new RetryTask(this, names, iteration, currentHook, model, work, remainingHooks, filters, hooks));
        }
    }

    private static void prepareModel(@NotNull Model model) {
        if (model == null) throwNull(33);
        Model.markPrepared(model, true);
    }

    /**
     * Uses the non-strict completeness check. When partial graphs are not accepted, it also
     * requires the graph to be fully loaded, and it assumes the graph is non-null.
     */
    private static boolean needsReload(@NotNull Model model, boolean acceptPartialGraph) {
        if (model == null) throwNull(34);
        return isModelIncomplete(model, false) || (!acceptPartialGraph && !Checks.notNull(model.getGraph()).isFullyLoaded());
    }

    /**
     * Incomplete means no head, or a head ref that disagrees with the commit summary's branch
     * info, or a missing graph, or a graph whose head ref differs. Strict mode also fails a
     * non-empty graph with a head ref when the graph is not fully loaded or lacks the head commit.
     */
    private static boolean isModelIncomplete(Model model, boolean strict) {
        HeadState head = model.getHeadState();
        if (head == null) {
            return true;
        }
        CommitSummary summary = model.getCommitSummary();
        if (summary != null && !Objects.equals(head.getHeadRef(), summary.getBranchInfo().getHeadRef())) {
            return true;
        }
        LogGraph graph = model.getGraph();
        if (graph == null || !Objects.equals(head.getHeadRef(), graph.getHead().getRef())) {
            return true;
        }
        Ref headRef = head.getHeadRef();
        return strict && headRef != null && !graph.isEmpty() && (!graph.isFullyLoaded() || graph.findCommit(headRef) == null);
    }

    /**
     * Active only in debug mode. It asserts the same head-ref agreement that isModelIncomplete
     * checks, and fails if the head or graph is null.
     */
    private static void verifyModel(Model model) {
        if (!DebugMode.isEnabled()) {
            return;
        }
        HeadState head = Checks.notNull(model.getHeadState());
        LogGraph graph = Checks.notNull(model.getGraph());
        Checks.assertWithMessage(Objects.equals(head.getHeadRef(), graph.getHead().getRef()), () -> "root=" + head.getHeadRef() + ";logGraph=" + graph.getHead().getRef());
        CommitSummary summary = model.getCommitSummary();
        Checks.assertTrue(summary == null || Objects.equals(head.getHeadRef(), summary.getBranchInfo().getHeadRef()));
    }

    /**
     * A null merge result means the two sides diverged, so the refresh result wins. Getting back
     * the same instance means nothing needs to change, so no copy is made.
     */
    private static Model mergeProviderState(@Nullable ProviderBase providerBase, @NotNull Model newModel, @NotNull Model model, @NotNull Model latestModel) {
        if (newModel == null) throwNull(35);
        if (model == null) throwNull(36);
        if (latestModel == null) throwNull(37);
        ProviderState providerState = newModel.getProviderState().merge(providerBase, model.getProviderState(), latestModel.getProviderState());
        if (providerState == null) {
            log.warn("Diverging change in ProviderState detected; ignoring the latest state: newModel=" + newModel + ",model=" + model + ",latestModel=" + latestModel);
            return newModel;
        }
        if (providerState == newModel.getProviderState()) {
            return newModel;
        }
        log.info("Updating merged ProviderState for " + newModel + " from " + latestModel);
        return Model.withProviderState(newModel, providerState);
    }

    /**
     * Follows the same rules as mergeProviderState: divergence keeps the refresh result, and an
     * unchanged instance avoids a copy.
     */
    private static Model mergeCiState(@NotNull Model newModel, @NotNull Model model, @NotNull Model latestModel) {
        if (newModel == null) throwNull(38);
        if (model == null) throwNull(39);
        if (latestModel == null) throwNull(40);
        CiState ciState = CiState.merge(newModel.getCiState(), model.getCiState(), latestModel.getCiState());
        if (ciState == null) {
            log.warn("Diverging change in CiState detected; ignoring the latest state: newModel=" + newModel + ",model=" + model + ",latestModel=" + latestModel);
            return newModel;
        }
        if (ciState == newModel.getCiState()) {
            return newModel;
        }
        log.info("Updating merged CiState for " + newModel + " from " + latestModel);
        return Model.withCiState(newModel, ciState);
    }

    private static void logRefresh(@NotNull String message, @NotNull RefreshTarget refreshTarget) {
        if (message == null) throwNull(41);
        if (refreshTarget == null) throwNull(42);
        // Returns before the message is built, so the concatenation costs nothing while trace
        // logging is off.
        if (!log.isTraceEnabled()) {
            return;
        }
        log.trace("refreshing " + refreshTarget.sequence + ": " + message + ": " + refreshTarget);
    }

    // Reports a violated @NotNull contract; index 22 is the return value of requireModel.
    private static void throwNull(int index) {
        String format;
        switch (index) {
            case 22:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int argCount;
        switch (index) {
            case 22:
                argCount = 0;
                break;
            default:
                argCount = 1;
                break;
        }
        Object[] args = new Object[argCount];
        // Maps the call-site index to the zero-based position of the null parameter within its
        // method. For example, index 18 is parentWindow, the sixth parameter of
        // refreshAndResumeMonitoring, so it maps to 5. Unlisted indexes are first parameters and
        // map to 0.
        switch (index) {
            case 1:
            case 12:
            case 17:
            case 21:
            case 24:
            case 28:
            case 31:
            case 35:
            case 39:
            case 42:
                args[0] = "1";
                break;
            case 2:
            case 25:
            case 36:
            case 40:
                args[0] = "2";
                break;
            case 3:
            case 26:
            case 29:
            case 37:
                args[0] = "3";
                break;
            case 4:
                args[0] = "4";
                break;
            case 5:
            case 18:
            case 19:
                args[0] = "5";
                break;
            case 6:
                args[0] = "6";
                break;
            case 7:
                args[0] = "7";
                break;
            case 8:
                args[0] = "8";
                break;
            case 9:
                args[0] = "9";
                break;
            case 10:
                args[0] = "10";
                break;
            case 22:
                break;
            default:
                args[0] = "0";
                break;
        }
        String message = String.format(format, args);
        RuntimeException exception;
        // Only the return-value case (22) throws IllegalStateException. Every parameter case
        // throws IllegalArgumentException.
        switch (index) {
            case 22:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
                break;
        }
        throw exception;
    }
}
