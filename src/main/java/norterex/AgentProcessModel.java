package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the session list, the selected keys and the derived state and actions. stateVersion
 * changes with the list or selection, statusVersion with currentState, and actionsVersion with
 * actions. Each counter increments only on an actual change, so observers can compare versions.
 */
final class AgentProcessModel {
    /**
     * Running sessions come first (rank 0), then waiting ones (1), then the rest (2). Within a
     * rank the newest timestamp comes first, with ties broken by session id. For example, a
     * running item at t=5 sorts before a waiting one at t=9.
     */
    private static final Comparator<AgentSessionItem> ORDERING =
            Comparator.comparingInt((AgentSessionItem item) ->
                            item.getRunState() == SessionRunState.RUNNING ? 0
                                    : item.isWaiting() ? 1
                                    : 2)
                    .thenComparing(Comparator.comparingLong(AgentSessionItem::getTimestamp).reversed())
                    .thenComparing(AgentSessionItem::getSessionId);

    private long stateVersion;
    private long statusVersion;
    private long actionsVersion;

    private boolean active;
    private boolean visible;
    private boolean multiSelect;

    private @NotNull List<SessionItem> sessions = List.of();
    private @NotNull List<SessionItem> inputItems = List.of();
    private @Nullable SelectedSessionState pendingState;

    private @NotNull List<ItemKey> selectedSessions = List.of();
    private @Nullable ItemKey selectedKey;
    private @Nullable SelectedSessionState loadingState;

    private @NotNull SelectedSessionState currentState = SelectedSessionState.empty();
    private @NotNull SessionActions actions = SessionActions.none();

    /**
     * Ids for compose states and for live states respectively. Both start at 1 and only ever
     * increase.
     */
    private long nextSessionId = 1;
    private long nextLiveId = 1;

    /**
     * Sorts the items by run state, then newest first, then by session id.
     *
     * @param items input items of type {@link AgentSessionItem}.
     * @param limit the maximum number of items to return.
     * @return at most {@code limit} items in sorted order.
     */
    public static @NotNull List<AgentSessionItem> sortAndLimit(@NotNull List<AgentSessionItem> items, int limit) {
        // A limit of 0 returns an empty list; a negative limit fails the check.
        Checks.assertTrue(limit >= 0);
        return items.stream()
                .sorted(ORDERING)
                .limit(limit)
                .toList();
    }

    /**
     * Returns the current stateVersion.
     *
     * @return the state version.
     */
    public long getStateVersion() {
        return stateVersion;
    }

    /**
     * Returns the current statusVersion.
     *
     * @return the status version.
     */
    public long getStatusVersion() {
        return statusVersion;
    }

    /**
     * Returns the current actionsVersion.
     *
     * @return the actions version.
     */
    public long getActionsVersion() {
        return actionsVersion;
    }

    /**
     * Returns the current internal list of available sessions.
     *
     * @return the list of sessions.
     */
    public @NotNull List<SessionItem> getSessions() {
        return sessions;
    }

    /**
     * Returns the current input list.
     *
     * @return the list of input items.
     */
    public @NotNull List<SessionItem> getInputItems() {
        return inputItems;
    }

    /**
     * Returns the session ids of the selected agent sessions.
     *
     * @return the list of session ids.
     */
    public @NotNull List<String> getSelectedSessionIds() {
        return getSelectedAgents().stream().map(AgentSessionItem::getSessionId).toList();
    }

    public void selectSessions(@NotNull Collection<String> sessionIds) {
        setSelectedSessions(
                sessionIds.stream()
                        .map(sessionId -> new ItemKey(ItemKind.SESSION, sessionId))
                        .toList());
    }

    public @NotNull List<AgentSessionItem> getSelectedAgents() {
        if (selectedSessions.isEmpty() || sessions.isEmpty()) {
            return List.of();
        }

        final Set<ItemKey> selected = new HashSet<>(selectedSessions);
        // The result follows the list order, not the order of selectedSessions.
        return sessions.stream()
                .filter(item -> item instanceof AgentSessionItem && selected.contains(item.getKey()))
                .map(AgentSessionItem.class::cast)
                .toList();
    }

    /**
     * Returns the selected item keys.
     *
     * @return the list of selected keys.
     */
    public @NotNull List<ItemKey> getSelectedSessions() {
        return selectedSessions;
    }

    /**
     * Sets the selected item keys given by 'keys'.
     *
     * @param keys the list of keys to select.
     */
    public void setSelectedSessions(@NotNull Collection<ItemKey> keys) {
        // Keep only selected keys that still exist in the current internal list
        var filtered = retainKeys(keys, sessions);

        // New primary key:
        // - keep existing one if it is still present
        // - otherwise choose first remaining, or null if empty
        var newKey = pickKey(selectedKey, filtered);

        // as soon as a live selection exists, we stop showing loading
        if (!filtered.isEmpty()) {
            loadingState = null;
        }

        // If nothing actually changed, do nothing
        if (Objects.equals(selectedSessions, filtered) && Objects.equals(selectedKey, newKey)) {
            return;
        }

        // Commit new selection
        selectedSessions = filtered;
        selectedKey = newKey;

        // Recompute derived UI status based on new selection
        update();
    }

    /**
     * Returns the current state.
     *
     * @return the current state.
     */
    public @NotNull SelectedSessionState getCurrentState() {
        return currentState;
    }

    private void setCurrentState(@NotNull SelectedSessionState newState) {
        // statusVersion moves only when the new state differs by equals.
        if (!newState.equals(currentState)) {
            currentState = newState;
            statusVersion++;
        }
    }

    /**
     * Returns the actions associated with the current state.
     *
     * @return the actions currently associated with the current state.
     */
    public @NotNull SessionActions getActions() {
        return actions;
    }

    /**
     * Sets the mode flags.
     * active=false clears the session list, the pending and the loading state;
     * state and actions are recomputed afterwards.
     *
     * @param active true if the model is active, else false.
     * @param visible true if the model is visible, else false.
     * @param multiSelect true to enable the actions for the whole selection, else false.
     */
    public void setMode(boolean active, boolean visible, boolean multiSelect) {
        // Unchanged flags skip update(), so state and actions are not recomputed.
        if (this.active == active && this.visible == visible && this.multiSelect == multiSelect) {
            return;
        }
        this.active = active;
        this.visible = visible;
        this.multiSelect = multiSelect;

        if (!active) {
            // When inactive, drop loading and pending state and clear the lists
            loadingState = null;
            pendingState = null;
            inputItems = List.of();
            applyState(List.of(), List.of());
        }
        update();
    }

    /**
     * Sets the source items.
     * - Ignored unless active and visible.
     * - Otherwise rebuilds the list, merges the selection and updates state and actions.
     *
     * @param items the items to be used.
     */
    public void setInputItems(@NotNull List<SessionItem> items) {
        // Items arriving while inactive or hidden are dropped, and the previous inputItems stay in
        // place.
        if (!active || !visible) {
            return;
        }

        // Keep a stable reference (caller cannot mutate ours)
        inputItems = List.copyOf(items);

        // A pending draft, if present, is placed first in the list.
        List<SessionItem> newList = buildItemList(items);

        // Selection merge, driven by loadingState
        applyState(newList, mergeSelection(sessions, selectedSessions, newList, loadingState));

        update();
    }

    public void startProcess(@NotNull AgentType agent, @NotNull List<String> command, @Nullable RefId refId) {
        // Each compose gets a fresh id, and the draft becomes the only selection.
        pendingState = SelectedSessionState.compose(nextSessionId++, agent, command, refId);
        rebuildSelection();
    }

    /**
     * Without a pending draft this does nothing. Otherwise the selection is cleared entirely.
     */
    public void cancelPending() {
        if (pendingState == null) {
            return;
        }
        pendingState = null;
        loadingState = null;

        // Remove draft from internal list and update status/actions/state
        List<SessionItem> newList = buildItemList(inputItems);
        applyState(newList, List.of());
        update();
    }

    public void selectSessionById(@NotNull String sessionId) {
        // 1) Try to identify the session by id in the current internal list
        List<ItemKey> filtered = retainKeys(List.of(new ItemKey(ItemKind.SESSION, sessionId)), sessions);

        if (!filtered.isEmpty()) {
            // Live session exists in the current list -> normal selection
            setSelectedSessions(filtered);
            return;
        }

        // 2) Session is NOT contained in the current list yet
        // -> clear the selection and show a loading state
        applyState(sessions, List.of());

        // Enter special loading mode and clear real selection
        loadingState = SelectedSessionState.loadStored(sessionId, 0, null);

        // Recompute derived UI state
        update();
    }

    public void setStoredProcess(@NotNull String sessionId, @NotNull ProcessInfo info) {
        // Clearing the selection lets updateState show this stored state instead of a selected
        // item.
        applyState(sessions, List.of());
        loadingState = SelectedSessionState.stored(sessionId, 0, info);
        update();
    }

    public void onStoredLoaded(long requestId, @Nullable ProcessInfo info) {
        // Drops stale replies: the status must still be LOADING_STORED for the same request id. A
        // null info marks the session unavailable.
        if (currentState.getStatus() != SessionStatus.LOADING_STORED || currentState.getLoadId() != requestId) {
            return;
        }

        if (info == null) {
            failLoading(requestId, "The selected Agent process is no longer available.",
                    "The stored process data could not be found on disk anymore.");
            return;
        }

        SelectedSessionState loadedState = SelectedSessionState.stored(Checks.notNull(currentState.getSessionId()),
                currentState.getTimestamp(), info);
        // The title from the loading state carries over to the loaded state.
        if (currentState.getTitle() != null) {
            loadedState = loadedState.withTitle(currentState.getTitle());
        }
        setCurrentState(loadedState);
    }

    public void finishLoading(long requestId) {
        if (currentState.getStatus() != SessionStatus.LOADING_STORED || currentState.getLoadId() != requestId) {
            return;
        }
        setCurrentState(SelectedSessionState.loadStored(Checks.notNull(currentState.getSessionId()),
                currentState.getTimestamp(), currentState.getTitle()));
    }

    public void failLoading(long requestId, @NotNull String title, @Nullable String message) {
        if (currentState.getStatus() != SessionStatus.LOADING_STORED || currentState.getLoadId() != requestId) {
            return;
        }
        setCurrentState(SelectedSessionState.unavailable(Checks.notNull(currentState.getSessionId()),
                currentState.getTimestamp(), title, message));
    }

    /**
     * Drops any loading state and selects only the draft, if buildItemList added one.
     */
    private void rebuildSelection() {
        loadingState = null;
        List<SessionItem> newList = buildItemList(inputItems);
        // This yields an empty selection when no draft was built.
        applyState(newList, retainKeys(List.of(DraftSessionItem.KEY), newList));
        update();
    }

    private @Nullable SessionItem getSelectedItem() {
        if (selectedKey == null || sessions.isEmpty()) {
            return null;
        }
        for (final SessionItem item : sessions) {
            if (item.getKey().equals(selectedKey)) {
                return item;
            }
        }
        return null;
    }

    private void update() {
        updateState();
        updateActions();
    }
    @NotNull
    private List<SessionItem> buildItemList(@NotNull Collection<SessionItem> items) {
        final List<SessionItem> itemList = new ArrayList<>();

        // A draft row exists only when the pending state has an agent type.
        if (pendingState != null && pendingState.getAgentType() != null) {
            itemList.add(new DraftSessionItem(
                    pendingState.getAgentType(),
                    pendingState.getCommand(),
                    pendingState.getRefId()));
        }

        // The pending draft (if any) comes first, followed by the given items.
        itemList.addAll(items);

        return List.copyOf(itemList);
    }

    private void updateState() {
        // When active but hidden, the current state is kept. When inactive, it resets to empty.
        if (!active || !visible) {
            if (!active) {
                loadingState = null;
                setCurrentState(SelectedSessionState.empty());
            }
            return;
        }

        final SessionItem selectedItem = getSelectedItem();
        if (selectedItem instanceof DraftSessionItem && pendingState != null) {
            setCurrentState(pendingState);
            return;
        }

        final AgentSessionItem session = selectedItem instanceof AgentSessionItem item ? item : null;
        if (session == null) {
            // With no agent session selected, a requested stored session is shown as loading.
            setCurrentState(loadingState != null ? loadingState : SelectedSessionState.empty());
            return;
        }

        // Selecting an actual agent session ends any loading state.
        loadingState = null;

        if (session.isStored()) {
            SelectedSessionState nextState = SelectedSessionState.loadStored(
                    session.getSessionId(),
                    session.getTimestamp(),
                    session.getTitle());
            // the same stored row keeps its loading, loaded or unavailable state
            if (currentState.getStatus() == SessionStatus.LIVE || !session.getSessionId().equals(currentState.getSessionId())
                    || currentState.getTimestamp() != session.getTimestamp()) {
                setCurrentState(nextState);
            }
            return;
        }

        String sessionId = session.getSessionId();
        long timestamp = session.getTimestamp();
        // The same live session keeps its state and live id, with only the title refreshed. A
        // different session consumes a new live id.
        if (currentState.matches(sessionId, timestamp)) {
            setCurrentState(currentState.withTitle(session.getTitle()));
            return;
        }
        setCurrentState(SelectedSessionState.live(
                nextLiveId++,
                sessionId,
                timestamp,
                session.getTitle()));
    }

    private void updateActions() {
        final List<AgentSessionItem> selected = getSelectedAgents();
        // In order, the flags are: something is selected; multi-select with a selection; a
        // non-empty selection with no stored session; multi-select with pending messages on any
        // selected session.
        SessionActions newActions = new SessionActions(
                !selected.isEmpty(),
                multiSelect && !selected.isEmpty(),
                !selected.isEmpty() && selected.stream().noneMatch(AgentSessionItem::isStored),
                multiSelect && selected.stream().anyMatch(item -> !item.getPendingMessages().isEmpty()));
        if (!newActions.equals(actions)) {
            actions = newActions;
            actionsVersion++;
        }
    }

    /**
     * Does not call update(); callers must do so afterwards. stateVersion moves only if the list,
     * the keys or the primary key changed.
     */
    private void applyState(@NotNull List<SessionItem> newList, @NotNull List<ItemKey> selectedCandidates) {
        final List<SessionItem> newItems = List.copyOf(newList);
        final List<ItemKey> newSelected = List.copyOf(selectedCandidates);

        // Pick the primary selection key:
        // - keep previous if still present
        // - otherwise select first remaining, or null if empty
        final ItemKey newPrimary = pickKey(selectedKey, newSelected);

        // If nothing changed, exit
        if (newItems.equals(sessions) && newSelected.equals(selectedSessions) && Objects.equals(selectedKey, newPrimary)) {
            return;
        }

        sessions = newItems;
        selectedSessions = newSelected;
        selectedKey = newPrimary;
        stateVersion++;
    }

    private static @NotNull List<ItemKey> mergeSelection(
            @NotNull List<SessionItem> items,
            @NotNull List<ItemKey> selected,
            @NotNull List<SessionItem> newList,
            @Nullable SelectedSessionState loadingState) {

        // While loading, the awaited session is selected as soon as it appears in newList. Until
        // then, surviving selected keys are kept.
        if (loadingState != null) {
            String sessionId = loadingState.getSessionId();
            if (sessionId != null) {
                List<ItemKey> filtered = retainKeys(List.of(new ItemKey(ItemKind.SESSION, sessionId)), newList);
                if (!filtered.isEmpty()) {
                    return filtered;
                }
            }
            return retainKeys(selected, newList);
        }

        // old selection should be retained
        Set<ItemKey> filteredSelection = ItemMerger.merge(
                items.stream().map(SessionItem::getKey).toList(),
                new HashSet<>(selected),
                newList.stream().map(SessionItem::getKey).toList(),
                key -> key);

        // if nothing is selected and there were no previous items then the first session is selected
        if (filteredSelection.isEmpty() && items.isEmpty() && !newList.isEmpty()) {
            // The first fill selects the first item. For example, old [] and new [A, B] with no
            // selection gives [A].
            return List.of(newList.getFirst().getKey());
        } else {
            return retainKeys(filteredSelection, newList);
        }
    }

    /**
     * Keeps only selectedKeys that still exist in the given list of items,
     * in the order of that list.
     * <p>
     * - DOES NOT rebuild the list
     * - DOES NOT fire events
     *
     * @return List<ItemKey> filtered selection keys
     */
    private static @NotNull List<ItemKey> retainKeys(@NotNull Collection<ItemKey> selectedKeys, @NotNull List<SessionItem> sessions) {
        // Fast path
        if (selectedKeys.isEmpty() || sessions.isEmpty()) {
            return List.of();
        }

        final Set<ItemKey> remaining = new HashSet<>(selectedKeys);
        final List<ItemKey> kept = new ArrayList<>();

        // Single pass over items, remove as soon as found
        for (final SessionItem item : sessions) {
            // Removing found keys means duplicate keys in the list are kept only once.
            if (remaining.remove(item.getKey())) {
                kept.add(item.getKey());
            }
        }
        return List.copyOf(kept);
    }

    /**
     * Chooses a new primary selection key:
     * - If previous primary is still valid -> keep it
     * - Otherwise -> select first remaining
     * - If empty -> null
     */
    private static @Nullable ItemKey pickKey(@Nullable ItemKey previous, @NotNull List<ItemKey> keysInViewOrder) {
        // For example, previous B with keys [A, C] gives A, while previous C gives C.
        if (keysInViewOrder.isEmpty()) {
            return null;
        }
        if (previous != null && keysInViewOrder.contains(previous)) {
            return previous;
        }
        return keysInViewOrder.getFirst();
    }
}
