/*
 * Wraps a table viewer of session items and reports selection changes to registered listeners,
 * each with a reason. Changes the panel makes itself (reload, select, restore) run inside
 * runSilently, so viewer callbacks raised meanwhile are tagged PROGRAMMATIC rather than
 * USER_SELECTION. Viewer callbacks pass through updateSelection, which compares against lastItems;
 * notifyIfChanged then lets the selection tracker decide whether listeners fire. A left click on a
 * row that is already selected fires USER_SELECTION again even though the selection did not
 * change.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SessionListPanel {
    private final @NotNull ItemViewer viewer;
    private final @NotNull ProcessTableController controller;
    private final @NotNull Control control;
    private final @NotNull List<Consumer<SelectionReason>> listeners = new ArrayList<>();
    /**
     * Reset by restoreSelection and asked on every notification whether the selection really
     * changed.
     */
    private final @NotNull SelectionTracker selectionTracker = new SelectionTracker();
    /**
     * Selection last seen by updateSelection or applySelection; onUserClick compares against it to
     * tell a re-click from a click that changes the selection.
     */
    private @NotNull List<SessionItem> lastItems = List.of();
    /**
     * Nesting depth of runSilently calls; greater than zero means the panel itself is driving the
     * viewer.
     */
    private int runDepth;

    public SessionListPanel(@NotNull AppContext appContext, @NotNull AgentProcessModel processSource,
                      @NotNull Composite parent) {
        final CompositeViewers pair = CompositeViewers.create( parent);
        viewer = new ItemViewer(
                false,
                pair.getContent());
        viewer.setHeaderVisible(false);
        viewer.setRenderer(new ItemRenderer());
        controller = new ProcessTableController(viewer, processSource, appContext.settings());
        viewer.setController(controller);
        viewer.setColumnWidth(1, 100);
        ColorTheme.apply("gray", viewer.getTable());
        control = pair.getControl();
        // Rows are matched by key, so a rebuilt item with the same key counts as the same row.
        viewer.setItemEquality((left, right) -> ((SessionItem) left).getKey().equals(((SessionItem) right).getKey()));
        viewer.setSelectionListener(() -> updateSelection(
                isUpdating() ? SelectionReason.PROGRAMMATIC : SelectionReason.USER_SELECTION,
                false));
        // Focus forces past the lastItems check, so only the tracker decides whether listeners
        // hear of it.
        viewer.setFocusListener(() -> updateSelection( SelectionReason.FOCUS_GAINED, true));
        // Catches clicks that leave the selection unchanged, which raise no selection callback.
        viewer.getTable().addListener( SWT.MouseUp, this::onUserClick);
        viewer.setEmptyText(() -> "To start an Agent session\n"
                + "use the above button(s)\n"
                + "or the Graph's context menu.");
        new ProcessListBuilder(this, "Agent processes", viewer, appContext, processSource).install();
    }

    public @NotNull Control getControl() {
        return control;
    }

    public void dispose() {
        control.dispose();
    }

    public void addAction( @NotNull ButtonAction action) {
        viewer.addAction(action);
    }

    public void setMenu( @NotNull MenuPopulator menu, @NotNull Collection<ButtonAction> actions) {
        viewer.setMenuPopulator(menu);
        for (final ButtonAction action : actions) {
            viewer.addMenuAction(action);
        }
    }

    public void addSelectionListener( @NotNull Consumer<SelectionReason> listener) {
        listeners.add(listener);
    }

    /**
     * Keeps the order of items; keys that have no matching item are dropped. The tracker is then
     * reset to the applied selection, so later comparisons start from it.
     */
    public void restoreSelection( @NotNull List<SessionItem> items, @NotNull Collection<ItemKey> keys) {
        final Set<ItemKey> pending = new HashSet<>(keys);
        final Set<SessionItem> selection = items.stream()
                .filter(item -> pending.contains(item.getKey()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
        applySelection(items, selection);
        selectionTracker.reset(getSelectedItems());
    }

    public void refresh() {
        runSilently(viewer::reload);
        viewer.redraw();
    }

    /**
     * Selects only the first agent row with that id and returns false if none matches.
     */
    public boolean selectSession( @NotNull String sessionId) {
        for (final SessionItem item : viewer.getItems()) {
            if (item instanceof AgentSessionItem session && session.getSessionId().equals(sessionId)) {
                runSilently(() -> viewer.select(item));
                return true;
            }
        }
        return false;
    }

    public @NotNull List<ItemKey> getSelectedKeys() {
        return getSelectedItems().stream().map(SessionItem::getKey).toList();
    }

    /**
     * Looks at the first selected item only.
     */
    public boolean hasDraftSelected() {
        return getFirstItem() instanceof DraftSessionItem;
    }

    public @NotNull List<String> getSelectedSessionIds() {
        return getSelectedItems().stream()
                .filter(AgentSessionItem.class::isInstance)
                .map(AgentSessionItem.class::cast)
                .map(AgentSessionItem::getSessionId)
                .toList();
    }

    private @Nullable SessionItem getFirstItem() {
        final List<SessionItem> items = getSelectedItems();
        return items.isEmpty() ? null : items.getFirst();
    }

    private @NotNull List<SessionItem> getSelectedItems() {
        return viewer.getSelection();
    }

    private void notifyIfChanged(@NotNull SelectionReason reason) {
        if (!selectionTracker.update(getSelectedItems())) {
            return;
        }
        fireSelection(reason);
    }

    private void fireSelection(@NotNull SelectionReason reason) {
        for (final Consumer<SelectionReason> listener : listeners) {
            listener.accept(reason);
        }
    }

    private void onUserClick(@NotNull Event event) {
        final List<SessionItem> items = getSelectedItems();
        final SessionItem item = findItemAt(event);
        // Example: row A is selected and clicked again; the selection still equals lastItems and
        // contains A, so USER_SELECTION fires without consulting the tracker.
        if (item == null || !Objects.equals(lastItems, items) || !items.contains(item)) {
            return;
        }
        fireSelection(SelectionReason.USER_SELECTION);
    }

    private @Nullable SessionItem findItemAt( @NotNull Event event) {
        // Only the primary button counts.
        if (event.button != 1) {
            return null;
        }
        final TableItem element = viewer.getTable().getItem(new Point(event.x, event.y));
        if (element == null) {
            return null;
        }
        final int index = viewer.getTable().indexOf(element);
        // The table row index is used directly as an index into the viewer's item list.
        return index >= 0 ? viewer.getItems().get(index) : null;
    }

    private void updateSelection(@NotNull SelectionReason reason, boolean force) {
        final List<SessionItem> items = getSelectedItems();
        // Unless forced, an identical selection is ignored before the tracker is asked.
        if (!force && Objects.equals(items, lastItems)) {
            return;
        }
        lastItems = items;
        notifyIfChanged(reason);
    }

    private void applySelection(@NotNull List<SessionItem> items, @NotNull Set<SessionItem> selected) {
        // Selection is compared as a set, so a mere change of order is ignored.
        if (items.equals(viewer.getItems())
                && new HashSet<>(getSelectedItems()).equals(selected)) {
            return;
        }
        // Computed before the change: scroll when the table was empty or the selection was in
        // view.
        final boolean scroll = viewer.getItemCount() == 0 || viewer.isSelectionVisible();
        runSilently(() -> {
            final boolean verticalScrollBarModification = false;
            final boolean horizontalScrollBarModification = true;
            // When setItems returns false, the selection is applied separately with setSelection.
            if (!viewer.setItems(items, verticalScrollBarModification, horizontalScrollBarModification, selected)) {
                viewer.setSelection(selected, scroll);
            }
        } );
        // Recorded after the silent change, so a later callback with this same selection returns
        // early in updateSelection.
        lastItems = getSelectedItems();
        controller.refresh();
    }

    private boolean isUpdating() {
        return runDepth > 0;
    }

    private void runSilently( @NotNull Runnable action) {
        runDepth++;
        try {
            action.run();
        } finally {
            runDepth--;
        }
    }
}
