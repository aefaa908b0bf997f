/*
 * Shows a comparison next to an anchor editor. Both SidePanes are built up front; a selection
 * swaps the comparison side to its pane and the middle panel to the splitter, and clearing
 * restores the default controls and the separator. showSelection changes the layout at once, then
 * builds the line layout, the DiffAlignment and a ScrollSynchronizer over two
 * DiffSideScrollAdapters in a queued UI task. SelectionState decides whether selects, toggles and
 * confirms keep or clear the selection. selectionGeneration lets stale tasks give up, and the
 * updating flag mutes scroll, focus and realign callbacks while layouts run.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Coordinates a comparison shown next to an anchor editor. The anchor side keeps its default
 * control, and the comparison side swaps to its SidePane, with the splitter shown between them.
 * Entry points that call Checks.assertUiThread expect to run on the UI thread.
 */
final class SideBySideDiffController {

    /**
     * Laid out and redrawn around every swap. Its client area is the region the pointer filter
     * counts as inside, and its disposal removes the display filters.
     */
    private final Composite container;

    private final SideView leftSideView;
    private final SidePane leftPane;
    /**
     * Shown in the middle panel while a comparison is up; separator takes that slot otherwise.
     */
    private final Control splitter;

    private final SidePane rightPane;
    private final SideView rightSideView;

    /**
     * Decides, from select, toggle, confirm, pointer and caret events, whether the current
     * selection stays or is cleared.
     */
    private final SelectionState selectionState;
    private final Control separator;
    private final SwitchPanel middlePanel;

    private final ChangesView context;

    /**
     * Must be set before a selection is shown, since showSelection requires it.
     */
    private @Nullable DiffModel diffModel;
    /**
     * One cache per side, keyed by the identity of the model or snapshot the layout came from.
     */
    private @Nullable CachedLayout leftLayoutCache;
    private @Nullable CachedLayout rightLayoutCache;

    private @Nullable ComparisonTarget selection;
    /**
     * Package-visible so DiffSideScrollAdapter can read it. It is null whenever no comparison has
     * been laid out, including the gap between showSelection and its queued task.
     */
    @Nullable DiffAlignment alignment;
    private @Nullable DiffSideScrollAdapter anchorScrollTarget;
    private @Nullable DiffSideScrollAdapter comparisonScrollTarget;
    private @Nullable ScrollSynchronizer<AlignmentEntry> scrollSynchronizer;

    /**
     * Non-null exactly while the mouse filters are on the display.
     */
    private @Nullable Listener selectionFilter;
    private @Nullable Runnable onChange;
    /**
     * True while this controller changes layouts, so the scroll, focus and realign paths this
     * would trigger return early.
     */
    private boolean updating;
    /**
     * Raised by each showSelection and by clearing a real selection. A queued showSelection task
     * whose captured number no longer matches does nothing.
     */
    private long selectionGeneration;

    /**
     * Builds both panes, creating the splitter between them in the middle panel, then shows the
     * default controls. Scroll events from either pane go to scrollToSideAnchor for that side.
     */
    @SuppressWarnings("this-escape")
    SideBySideDiffController(
        @NotNull DiffSettings settings,
        @NotNull ThemeSettings theme,
        @NotNull HelpProvider help,
        @NotNull ChangesView context,
        @NotNull Composite container,
        @NotNull SideView leftSideView,
        @NotNull SwitchPanel middlePanel,
        @NotNull Control separator,
        @NotNull SideView rightSideView) {
        selectionState = new SelectionState();
        this.context = context;
        this.container = container;
        this.leftSideView = leftSideView;
        this.middlePanel = middlePanel;
        this.separator = separator;
        this.rightSideView = rightSideView;
        leftPane = createSide(
            Side.LEFT,
            settings,
            theme,
            help,
            leftSideView.getSwitchPanel());
        splitter = Layouts.createComposite(middlePanel);
        rightPane = createSide(
            Side.RIGHT,
            settings,
            theme,
            help,
            rightSideView.getSwitchPanel());
        resetLayout();
        leftPane
            .getView()
            .setScrollListener(() -> scrollToSideAnchor(Side.LEFT));
        rightPane
            .getView()
            .setScrollListener(() -> scrollToSideAnchor(Side.RIGHT));
        container
            .addListener(SWT.Dispose, event -> removeFilters(event.display));
    }

    /**
     * Adds both actions to each pane's view. Focus always runs onChange. A caret move does so only
     * while that pane shows a comparison, and first lets the state clear an idle selection.
     */
    void bindListeners(
        @NotNull ButtonAction primaryAction,
        @NotNull ButtonAction secondaryAction,
        @NotNull Runnable onChange) {
        Checks.assertUiThread();
        this.onChange = onChange;
        for (var pane : Arrays.asList(
            leftPane,
            rightPane)) {
            var sideView = pane.getView();
            sideView.addAction(primaryAction);
            sideView.addAction(secondaryAction);
            sideView
                .getTextWidget()
                .addListener(SWT.FocusIn, event -> onChange.run());
            sideView
                .getTextWidget()
                .addListener(ST.CaretMoved, event -> {
                if (sideView.isShowingComparison()) {
                    clearIfIdle();
                    onChange.run();
                }
            });
        }
    }

    boolean isComparing() {
        return selectionState.isActive();
    }

    /**
     * Requires a selection. The anchor editor is redrawn as well, so both sides repaint together.
     */
    private void updateSelectionHighlight(final boolean selected) {
        final var selection = Checks.notNull(this.selection);
        this
            .getSidePane(selection.getComparisonSide())
            .getView()
            .setHighlighted(selected);
        this
            .getSideView(selection.getAnchorSide())
            .getTextView()
            .getTextWidget()
            .redraw();
    }

    /**
     * With nothing selected, or with the comparison pane not showing its comparison, the request
     * passes through. Otherwise the current selection is kept while the pane's caret sits on an
     * active alignment entry, and the result is null when it does not. Alignment must be set
     * whenever the pane shows a comparison.
     */
    @Nullable
    ComparisonTarget filterSelection(@Nullable final ComparisonTarget requested) {
        final var current = this.selection;
        if (current == null) {
            return requested;
        }
        final var sideView = this.getSidePane(current.getComparisonSide()).getView();
        if (sideView.isShowingComparison()) {
            final var entry = Checks.notNull(alignment).getEntry(current.getComparisonSide(), sideView.getCaretLine());
            if (entry != null && entry.isActive()) {
                return current;
            } else {
                return null;
            }
        }
        return requested;
    }

    /**
     * Previews a different target without changing the selection state. Outside preview, or for
     * the current target, it does nothing.
     */
    void requestSelect(@NotNull ComparisonTarget request) {
        Checks.assertUiThread();
        if (selectionState.isPreviewing() && !request.equals(this.selection)) {
            showSelection(request);
        }
    }

    /**
     * A null request is allowed only while a selection is active. Toggling the current target asks
     * the state to deselect. When the state keeps a selection, a different target is shown first
     * and then highlighted; otherwise everything is cleared.
     */
    void toggleSelect(final @Nullable ComparisonTarget request) {
        Checks.assertUiThread();
        Checks.assertTrue(request != null || selectionState.isActive());
        final var deselect = request != null && request.equals(selection);
        if (selectionState.toggle(deselect)) {
            if (!deselect) {
                showSelection(Checks.notNull(request));
            }
            this.updateSelectionHighlight(true);
        } else {
            clearSelection();
        }
    }

    /**
     * Follows the same pattern as toggleSelect, but a null request also counts as clearing, and
     * the state's select rule decides.
     */
    void selectOrDeselect(final @Nullable ComparisonTarget request) {
        Checks.assertUiThread();
        Checks.assertTrue(request != null || selectionState.isActive());
        final var clear = request == null || request.equals(selection);
        if (selectionState.select(clear)) {
            if (!clear) {
                showSelection(Checks.notNull(request));
            }
            this.updateSelectionHighlight(true);
        } else {
            clearSelection();
        }
    }

    /**
     * Objects.equals lets a null scope match when nothing is selected.
     */
    void deselect(final @Nullable ComparisonTarget scope) {
        if (selectionState.deselect(Objects.equals(selection, scope))) {
            clearSelection();
        }
    }

    /**
     * Called on caret moves in a pane that shows a comparison; the state decides whether that ends
     * the selection.
     */
    void clearIfIdle() {
        if (selectionState.onSelectionChanged()) {
            clearSelection();
        }
    }

    /**
     * Also runs onChange, through completeSelection.
     */
    void confirmSelection(@NotNull ComparisonTarget scope) {
        completeSelection(scope);
    }

    boolean isSelected(@NotNull ComparisonTarget scope) {
        return selectionState.isActive() && scope.equals(selection);
    }

    /**
     * With no selection, only the filters and the state are reset. Otherwise the generation is
     * raised so a pending showSelection task drops out, the comparison content hidden by
     * showSelection is made visible again, its title is cleared and the default controls are
     * restored. Redraw stays off during the swap, and the finally block turns it back on even if
     * layout throws.
     */
    void clearSelection() {
        Checks.assertUiThread();
        final var current = selection;
        if (current == null) {
            removeFilters(container.getDisplay());
            selectionState.reset();
            return;
        }
        removeFilters(container.getDisplay());
        selectionState.reset();
        selectionGeneration++;
        selection = null;
        alignment = null;
        anchorScrollTarget = null;
        comparisonScrollTarget = null;
        scrollSynchronizer = null;
        this
            .getSidePane(current.getComparisonSide())
            .getView()
            .setHighlighted(false);
        this
            .getSideView(current.getAnchorSide())
            .getTextView()
            .getTextWidget()
            .redraw();
        updating = true;
        container.setRedraw(false);
        try {
            this
                .getSidePane(current.getComparisonSide())
                .getContent()
                .setVisible(true);
            this
                .getSidePane(current.getComparisonSide())
                .getHeader()
                .setTitle(null);
            resetLayout();
            container.layout(true, true);
        } finally {
            container.setRedraw(true);
            updating = false;
        }
        container.redraw();
    }

    /**
     * Compares by identity, so passing the same model does nothing. Any selection is cleared and
     * both layout caches are dropped, since they may be keyed by the old model.
     */
    void setModel(@Nullable DiffModel model) {
        Checks.assertUiThread();
        if (model == diffModel) {
            return;
        }
        clearSelection();
        this.diffModel = model;
        leftLayoutCache = null;
        rightLayoutCache = null;
        leftPane
            .getView()
            .resetContent();
        rightPane
            .getView()
            .resetContent();
    }

    /**
     * Colors, fonts and wrapping can change line positions, so these setters realign; the margin
     * setters below do not.
     */
    void setColors(@NotNull ColorScheme colors) {
        leftPane
            .getView()
            .setColors(colors);
        rightPane
            .getView()
            .setColors(colors);
        realign();
    }

    void setFont(@Nullable Font font) {
        leftPane
            .getView()
            .setFont(font);
        rightPane
            .getView()
            .setFont(font);
        // A null font skips realigning.
        if (font != null) {
            realign();
        }
    }

    void setWordWrap(boolean wordWrap) {
        leftPane
            .getView()
            .setWordWrap(wordWrap);
        rightPane
            .getView()
            .setWordWrap(wordWrap);
        realign();
    }

    void setLeftMargin(int margin) {
        leftPane
            .getView()
            .setLeftMargin(margin);
        rightPane
            .getView()
            .setLeftMargin(margin);
    }

    void setRightMargin(int margin) {
        leftPane
            .getView()
            .setRightMargin(margin);
        rightPane
            .getView()
            .setRightMargin(margin);
    }

    void collectViews(@NotNull Collection views) {
        views.add(leftPane
            .getView()
            .getTextWidget());
        views.add(rightPane
            .getView()
            .getTextWidget());
    }

    /**
     * Left and right splits get separate keys, so their states are stored apart.
     */
    void registerState(@NotNull ViewStateStore state) {
        state.addControl(leftPane
            .getView()
            .getControl());
        state.addControl(rightPane
            .getView()
            .getControl());
        state.addSplit(leftPane
            .getView()
            .getSplitControl(), 100, "changesViewParentMoveComparisonLeft");
        state.addSplit(rightPane
            .getView()
            .getSplitControl(), 100, "changesViewParentMoveComparisonRight");
    }

    /**
     * Only focus on the anchor side resyncs, and not while this controller is moving things
     * itself.
     */
    void onSideFocus(@NotNull Side side) {
        if (!updating && selection != null && selection.getAnchorSide() == side) {
            scrollToSelectedLine();
        }
    }

    void scrollToSelectedLine() {
        // anchorScrollTarget always wraps the anchor editor, whichever side that is, so this syncs
        // from the anchor.
        final var synchronizer = scrollSynchronizer;
        if (!updating && selection != null && synchronizer != null && anchorScrollTarget != null) {
            synchronizer.syncFrom(anchorScrollTarget);
        }
    }

    /**
     * Ignored during this controller's own layout changes.
     */
    void refreshLayout() {
        if (!updating) {
            realign();
        }
    }

    /**
     * While a selection is active, its comparison side returns the pane's view control. Every
     * other case falls back to the side's main text control.
     */
    @NotNull Control getSideControl(@NotNull Side side) {
        var selection = this.selection;
        return (selection != null && selection.getComparisonSide() == side) ? this
                .getSidePane(side)
                .getView()
                .getControl() : this
                .getSideView(side)
                .getTextView()
                .getMainControl();
    }

    /**
     * Runs in two phases. Right away, the old alignment and scroll targets are dropped, the
     * comparison content is hidden under its new title and the split layout is applied, then
     * painted with update so the swap shows at once. The queued task builds the layout, alignment
     * and synchronizer, aligns the panes and reveals the content. Mouse filters are installed
     * before that task runs.
     */
    private void showSelection(final @NotNull ComparisonTarget scope) {
        final var diffModel = Checks.notNull(this.diffModel);
        final var anchorSide = scope.getAnchorSide();
        final var comparisonSide = scope.getComparisonSide();
        final var comparisonPane = this.getSidePane(comparisonSide);
        final var title = scope.getTitle();
        final var generation = ++selectionGeneration;
        alignment = null;
        anchorScrollTarget = null;
        comparisonScrollTarget = null;
        scrollSynchronizer = null;
        selection = scope;
        updating = true;
        container.setRedraw(false);
        try {
            comparisonPane
                .getContent()
                .setVisible(false);
            comparisonPane
                .getHeader()
                .setTitle(title);
            applyLayout(anchorSide);
            container.layout(true, true);
        } finally {
            container.setRedraw(true);
            updating = false;
        }
        container.redraw();
        container.update();
        // Clearing also raises the generation, so the task quits after a clear as well.
        UiServices.asyncExec(() -> {
            // a newer selection has been shown in the meantime
            if (generation != selectionGeneration) {
                return;
            }
            final var anchor = this.getSideView(anchorSide);
            final var anchorEditor = anchor
                .getTextView()
                .getTextWidget();
            updating = true;
            container.setRedraw(false);
            try {
                final var base = resolveLayout(diffModel, scope);
                final var totalLines = diffModel
                    .getDocument(anchorSide)
                    .getLineCount();
                // The anchor side counts every line of its document; the comparison side counts
                // the lines of its layout.
                final var leftCount = anchorSide.isLeft() ? totalLines : base.getLineCount();
                final var rightCount = anchorSide.isRight() ? totalLines : base.getLineCount();
                // The four values are the left range and then the right range, ordered by side
                // rather than by role. Example: anchor on the right with anchorFrom 10, anchorTo
                // 12, from 3 and to 5 gives left 3 and 5, right 10 and 12.
                final var anchorLine = anchorSide.isLeft() ? scope.getAnchorFrom() : scope.getFrom();
                final var anchorColumn = anchorSide.isLeft() ? scope.getAnchorTo() : scope.getTo();
                final var selectedLine = anchorSide.isRight() ? scope.getAnchorFrom() : scope.getFrom();
                final var selectedColumn = anchorSide.isRight() ? scope.getAnchorTo() : scope.getTo();
                alignment = new DiffAlignment(
                    leftCount,
                    rightCount,
                    anchorLine,
                    anchorColumn,
                    selectedLine,
                    selectedColumn);
                // The same left and right ranges are injected into the layout as one modified
                // change. Then the scope's line highlights are added, keyed from scope.getFrom().
                final var injected = LineLayout.withChange(
                    base,
                    new ChangeRange(
                        anchorLine,
                        anchorColumn,
                        selectedLine,
                        selectedColumn,
                        ChangeType.modified,
                        null));
                final var layout = LineLayout.withHighlights(
                    injected,
                    toMap(
                        scope.getFrom(),
                        scope.getLineHighlights()));
                comparisonPane
                    .getView()
                    .showComparison(layout, scope, () -> this.completeSelection(scope));
                // The highlight is set only when the state is active; otherwise the pane is left
                // unhighlighted.
                if (selectionState.isActive()) {
                    comparisonPane
                        .getView()
                        .setHighlighted(true);
                }
                comparisonPane
                    .getContent()
                    .setVisible(true);
                container.layout(true, true);
                // Screen y of the anchor's first selected line, taken after layout and before any
                // synchronized scrolling moves the anchor.
                final var targetY = anchorEditor.toDisplay(
                    0,
                    anchorEditor.getLinePixel(scope.getAnchorFrom())).y;
                // The anchor adapter has no top offset and tells the context to sync that side
                // when it scrolls. The comparison adapter uses the pane's top offset and does
                // nothing extra on scroll.
                anchorScrollTarget = new DiffSideScrollAdapter(
                    this,
                    anchorSide,
                    anchor.getTextView(),
                    () -> 0,
                    () -> context.syncScroll(anchorSide));
                comparisonScrollTarget = new DiffSideScrollAdapter(
                    this,
                    comparisonSide,
                    comparisonPane.getView(),
                    comparisonPane::getTopOffset,
                    () -> {
                    });
                // The left side's participant always comes first, whichever side the anchor is on.
                final var arrangement = anchorSide.isLeft() ? Arrays.asList(
                    anchorScrollTarget,
                    comparisonScrollTarget) : Arrays.asList(
                    comparisonScrollTarget,
                    anchorScrollTarget);
                scrollSynchronizer = new ScrollSynchronizer<>(
                    new BoundedScrollModel(),
                    new ArrayList<>(arrangement));
                // Entries are loaded with the force flag before the first sync from the anchor.
                updateScrollTargets(true);
                scrollSynchronizer.syncFrom(anchorScrollTarget);
                final var comparisonY = comparisonPane
                    .getView()
                    .getControl()
                    .toDisplay(0, 0).y;
                // If the anchor line lies above the pane's top, the pane's top is used instead, so
                // scrollToLine never aims above the visible pane. Example: a line at screen y 80
                // with the pane starting at 120 uses 120.
                final var sourceY = Math.max(targetY, comparisonY);
                comparisonPane
                    .getView()
                    .scrollToLine(
                        scope.getFrom(),
                        sourceY);
                // Horizontal scroll is copied from the anchor once, here.
                comparisonPane
                    .getView()
                    .setHorizontalPixel(
                        anchorEditor.getHorizontalPixel());
            } finally {
                container.setRedraw(true);
                updating = false;
            }
            container.redraw();
            container.update();
        }, container);
        installFilters();
    }

    /**
     * Reached from a pane's scroll listener. Only the comparison pane of an active selection whose
     * synchronizer is built drives a sync.
     */
    private void scrollToSideAnchor(@NotNull Side side) {
        if(updating) {
            return;
        }
        if (!selectionState.isActive() || selection == null || selection.getComparisonSide() != side) {
            return;
        }
        final var synchronizer = scrollSynchronizer;
        if (synchronizer == null || comparisonScrollTarget == null) {
            return;
        }
        // comparisonScrollTarget always wraps the comparison pane.
        synchronizer.syncFrom(comparisonScrollTarget);
    }

    /**
     * The state decides, given whether scope is already shown. A scope not yet shown is shown
     * first. onChange runs in both branches once it is bound.
     */
    private void completeSelection(final @NotNull ComparisonTarget scope) {
        final var alreadyShown = scope.equals(selection);
        if (selectionState.confirm(alreadyShown)) {
            if (!alreadyShown) {
                showSelection(scope);
            }
            this.updateSelectionHighlight(true);
        } else {
            clearSelection();
        }
        if (onChange != null) {
            onChange.run();
        }
    }

    /**
     * Keys by identity: the model for a current source, the snapshot otherwise. On a miss, the
     * pane view gets the new layout and that side's cache entry is replaced; a hit skips
     * setLineLayout. Example: showing the same snapshot twice on the left reuses the first layout.
     */
    private @NotNull LineLayout resolveLayout(
        final @NotNull DiffModel diffModel,
        final @NotNull ComparisonTarget scope) {
        final var side = scope.getComparisonSide();
        final var snapshot = scope.getSource();
        final Object cacheKey = snapshot.isCurrent() ? diffModel : Checks.notNull(snapshot.getSnapshot());
        final var cache = side.isLeft() ? leftLayoutCache : rightLayoutCache;
        if (cache != null && cache.getKey() == cacheKey) {
            return cache.getLayout();
        }
        final var layout = snapshot.isCurrent() ? diffModel.getLineLayout(side) : buildLineMap(scope);
        this
            .getSidePane(side)
            .getView()
            .setLineLayout(layout);
        final var entry = new CachedLayout(
            cacheKey,
            layout);
        if (side.isLeft()) {
            leftLayoutCache = entry;
        } else {
            rightLayoutCache = entry;
        }
        return layout;
    }

    /**
     * Skipped until both the alignment and the synchronizer exist. Each entry is paired with
     * itself, one slot per participant, since each adapter reads its own side of an entry.
     */
    private void updateScrollTargets(final boolean forceUpdate) {
        final var diff = alignment;
        final var synchronizer = scrollSynchronizer;
        if (diff == null || synchronizer == null) {
            return;
        }
        synchronizer.update(forceUpdate, diff
            .getEntries()
            .stream()
            .map(entry -> new AlignmentEntry[]{
                entry,
                entry})
            .collect(Collectors.toList()).iterator());
    }

    /**
     * Skipped during updates, or before showSelection's task has built the synchronizer. The
     * synchronizer's anchor is saved before the entries are refreshed without forcing, then
     * restored.
     */
    private void realign() {
        final var localSynchronizer = scrollSynchronizer;
        if (updating || selection == null || localSynchronizer == null) {
            return;
        }
        final var anchorPoint = localSynchronizer.getAnchor();
        updateScrollTargets(false);
        if (anchorPoint != null) {
            localSynchronizer.restoreAnchor(anchorPoint);
        }
    }

    /**
     * The anchor side keeps its default control and the other side shows its pane.
     */
    private void applyLayout(@NotNull Side baseSide) {
        leftSideView
            .getSwitchPanel()
            .show(baseSide.isLeft() ? leftSideView.getDefaultControl() : leftPane.getControl());
        middlePanel.show(splitter);
        rightSideView
            .getSwitchPanel()
            .show(baseSide.isRight() ? rightSideView.getDefaultControl() : rightPane.getControl());
    }

    private void resetLayout() {
        leftSideView
            .getSwitchPanel()
            .show(leftSideView.getDefaultControl());
        middlePanel.show(separator);
        rightSideView
            .getSwitchPanel()
            .show(rightSideView.getDefaultControl());
    }

    /**
     * A call while the filter is installed does nothing. The filter sees every mouse move and exit
     * on the display. It clears outright when the selection is gone or the context control is
     * hidden; otherwise it passes whether the cursor lies within the container's client area,
     * mapped to display coordinates.
     */
    private void installFilters() {
        if (selectionFilter != null) {
            return;
        }
        final var display = container.getDisplay();
        selectionFilter = event -> {
            final var activeSelection = selection;
            if (activeSelection == null || !context.getControl().isVisible()) {
                clearSelection();
                return;
            }
            final var cursor = event.display.getCursorLocation();
            final var inside = container.isVisible() && container
                .getDisplay()
                .map(container, null, container.getClientArea())
                .contains(cursor);
            // The pointer counts as inside over the anchor editor, the comparison pane with its
            // header and footer, and the splitter between them. The state decides whether leaving
            // ends the selection.
            if (selectionState.onPointerMoved(inside)) {
                clearSelection();
            }
        };
        display.addFilter(SWT.MouseMove, selectionFilter);
        display.addFilter(SWT.MouseExit, selectionFilter);
    }

    /**
     * The field is cleared first, and with no filter installed nothing is removed, so repeat calls
     * do nothing.
     */
    private void removeFilters(final @NotNull Display display) {
        final var filter = selectionFilter;
        selectionFilter = null;
        if (filter != null) {
            display.removeFilter(SWT.MouseMove, filter);
            display.removeFilter(SWT.MouseExit, filter);
        }
    }

    private @NotNull SideView getSideView(@NotNull Side side) {
        return side.isLeft() ? leftSideView : rightSideView;
    }

    private @NotNull SidePane getSidePane(@NotNull Side side) {
        return side.isLeft() ? leftPane : rightPane;
    }

    @SuppressWarnings({
        "MethodMayBeStatic",
        "this-escape"
    })
    private @NotNull SidePane createSide(
        @NotNull Side side,
        @NotNull DiffSettings settings,
        @NotNull ThemeSettings theme,
        @NotNull HelpProvider help,
        @NotNull SwitchPanel switchPanel) {
        // The builder gets an empty callback and is disposed with the built control. The gutter
        // sits on the outer edge, before the view on the left and after it on the right, with a
        // gap of 1 between them.
        final var builder = new PaneBuilder(switchPanel, () -> {
        });
        final var paneHeader = builder.add(new PaneHeader());
        final var innerContainer = Layouts.createComposite(builder.getComposite());
        final var gutter = new Gutter(innerContainer);
        final var view = new ComparisonTextView(
            side,
            settings,
            theme,
            help,
            innerContainer);
        final var row = ControlRow.create(innerContainer);
        if (side.isLeft()) {
            row.add(gutter);
            row.addGap(1);
            row.addFilling(view.getControl());
        } else {
            row.addFilling(view.getControl());
            row.addGap(1);
            row.add(gutter);
        }
        final var control = builder
            .build(innerContainer, true);
        control
            .addListener(SWT.Dispose, event -> builder.dispose());
        return new SidePane(
            control,
            innerContainer,
            view,
            paneHeader);
    }

    /**
     * Requires a snapshot source. Spans are built lazily for each line on its first request and
     * kept in an array sized to the text's line count.
     */
    private static @NotNull LineLayout buildLineMap(final @NotNull ComparisonTarget scope) {
        final var side = scope.getComparisonSide();
        final var snapshot = Checks.notNull(scope
            .getSource()
            .getSnapshot());
        final var texts = snapshot.getTexts();
        final var text = side.isLeft() ? texts.getLeft() : texts.getRight();
        final var segmentCache = new HighlightType[text.getLineCount()][];
        return LineLayout.create(
            text.lines,
            side,
            lineIndex -> segmentCache[lineIndex] != null ? segmentCache[lineIndex] :
                (segmentCache[lineIndex] = buildLineSpans(
                    text,
                    lineIndex)));
    }

    /**
     * One entry per character, NONE by default. Each highlight fills from its start up to its end,
     * end exclusive, and later highlights overwrite earlier ones where they overlap. Example: on a
     * six-character line, a highlight from 1 to 3 sets indexes 1 and 2. Bounds outside the line
     * make Arrays.fill throw.
     */
    private static @NotNull HighlightType[] buildLineSpans(
        final @NotNull HighlightedText text,
        final int lineIndex) {
        final var spans = new HighlightType[text.lines
            .getLine(lineIndex)
            .length()];
        Arrays.fill(
            spans,
            HighlightType.NONE);
        for (final var highlight : text.getHighlights(lineIndex)) {
            Arrays.fill(
                spans,
                highlight.getStart(),
                highlight.getEnd(),
                highlight
                    .getStyle()
                    .type);
        }
        return spans;
    }

    /**
     * Keys are offset by lineIndex and null lines are skipped; a null array gives an empty
     * immutable map. Example: lineIndex 10 with entries a, null, b maps 10 to a and 12 to b.
     */
    private static @NotNull Map toMap(
        final int lineIndex,
        final @Nullable List[] lineHighlights) {
        if (lineHighlights == null) {
            return Map.of();
        }
        final var result = new HashMap<>();
        for (var index = 0; index < lineHighlights.length; index++) {
            final var highlights = lineHighlights[index];
            if (highlights != null) {
                result.put(lineIndex + index,
                    highlights);
            }
        }
        return result;
    }

}
