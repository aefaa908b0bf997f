/*
 * Shows a non-focusable popup shell that lists Agent conversations, placed above or below a parent
 * control and sized to fit its monitor. The constructor builds the table and installs display-wide
 * filters for mouse, key, traversal and focus events. Those filters drive keyboard navigation and
 * close the popup on outside clicks, focus loss, Escape or Tab, and they are removed when the
 * shell is disposed. show() fills the table, measures it through computeBounds(), trims the rows
 * to the available space and appends a More row when entries were left out. Choosing a row by
 * click or Enter closes the popup, then either passes the conversation to the onSelect callback or
 * runs the More action.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Popup that lists Agent conversations next to a control.
 */
final class AgentConversationPopup {
    /**
     * Read on every show(), so a changed cap takes effect the next time the popup opens.
     */
    private static final IntProperty compactMaxEntryCountProp =
            new AgentCompactMaxEntryCountProp();

    private final @NotNull Control parentControl;
    private final @NotNull Shell popupShell;
    private final @NotNull EntryTable conversationList;
    final @NotNull ConversationContentProvider contentProvider;
    private final @NotNull Consumer<Conversation> onSelect;
    /**
     * Control that had focus before the popup opened; focus moving back to it does not close the
     * popup.
     */
    private final @Nullable Control focusOwner;

    /**
     * Run when the More row is chosen; show() sets it only when it also adds that row, and
     * chooseSelected() relies on that pairing.
     */
    private @Nullable ButtonAction moreAction;

    AgentConversationPopup(
            final @NotNull Control parentControl,
            final @NotNull AppServices services,
            final @NotNull AgentRunner agentRunner,
            final @NotNull Consumer<Conversation> onSelect,
            final @NotNull Runnable onDisposed) {
        this.parentControl = parentControl;
        this.onSelect = onSelect;

        final Display display = parentControl.getDisplay();
        // Captured before the popup shell exists, so the focus-out check can tell the original
        // focus owner apart from unrelated controls.
        focusOwner = display.getFocusControl();
        // NO_FOCUS leaves keyboard focus where it was, so keys reach the list only through the
        // display filters installed below.
        popupShell = new Shell(parentControl.getShell(), SWT.ON_TOP | SWT.NO_FOCUS);
        WidgetIds.set("agent.sessions", popupShell);
        if (Os.isWindows()) {
            popupShell.setData("syntevo.border", Boolean.FALSE);
        }

        conversationList = new EntryTable(false, popupShell);
        conversationList.initialize();
        conversationList.setHeaderVisible(false);
        conversationList.setLinesVisible(false);
        conversationList.setSortingEnabled(false);
        conversationList.setStyle(new DefaultTableStyle());

        contentProvider = new ConversationContentProvider(conversationList, services, agentRunner);
        conversationList.setLabelProvider(contentProvider);
        conversationList.build();

        final Table table = conversationList.getTable();
        table.setFont(parentControl.getFont());
        ColorTheme.apply("force-focus", table);
        new AgentConversationTable(this, "Agent conversations", conversationList).install();
        // Only left-button releases choose a row; the row under the pointer is selected first
        // because chooseSelected() reads the current selection.
        table.addListener(SWT.MouseUp, event -> {
            if (event.button != 1) {
                return;
            }

            final TableItem item = table.getItem(new Point(event.x, event.y));
            if (item != null) {
                conversationList.select(table.indexOf(item));
                chooseSelected();
            }
        });

        // Display filters see these events before any widget, even while focus stays outside the
        // popup, which lets the popup react to keys and to outside clicks.
        final Listener filterListener = this::handleFilterEvent;
        display.addFilter(SWT.MouseDown, filterListener);
        display.addFilter(SWT.KeyDown, filterListener);
        display.addFilter(SWT.Traverse, filterListener);
        display.addFilter(SWT.FocusOut, filterListener);

        popupShell.addListener(SWT.Deactivate, event -> close());
        // The filters belong to the whole display, so they must be removed here or they would keep
        // calling into a disposed popup.
        popupShell.addListener(SWT.Dispose, event -> {
            display.removeFilter(SWT.MouseDown, filterListener);
            display.removeFilter(SWT.KeyDown, filterListener);
            display.removeFilter(SWT.Traverse, filterListener);
            display.removeFilter(SWT.FocusOut, filterListener);
            onDisposed.run();
        });
    }

    void show(
            final @NotNull List conversations,
            final @Nullable ConversationEntry selectedConversation,
            final @Nullable ButtonAction moreAction) {
        // Requires a non-empty list, because computeBounds() reads the last table item.
        Checks.assertTrue(!conversations.isEmpty());

        ShellSupport.of(popupShell)
                .setFocusControl(conversationList.getControl());
        // This first setEntries only gives computeBounds() real rows to measure; the list is
        // replaced once the fitting row count is known.
        final List visibleConversations = ConversationLists.limit(conversations, compactMaxEntryCountProp.getValue());
        conversationList.setEntries(visibleConversations);

        if (Os.isLinux()) {
            popupShell.layout(true, false);
        }

        final Table table = conversationList.getTable();
        final Rectangle buttonBounds = FontMetrics.getBoundsOnDisplay(parentControl);
        final Rectangle displayBounds =
                FontMetrics.getMonitorArea(new Point(buttonBounds.x, buttonBounds.y), parentControl.getDisplay());
        final int displayBottom = displayBounds.y + displayBounds.height;
        // Clamping the button edges to the monitor keeps both space values non-negative even when
        // the button is partly off-screen.
        final int buttonTop = Math.clamp(buttonBounds.y, displayBounds.y, displayBottom);
        final int buttonBottom = Math.clamp(buttonBounds.y + buttonBounds.height, displayBounds.y, displayBottom);
        final int spaceBelow = displayBottom - buttonBottom;
        final int spaceAbove = buttonTop - displayBounds.y;
        Rectangle bounds = computeBounds(buttonBounds.width);
        final int itemHeight = table.getItemHeight();
        // Padding is the part of the measured shell height that the rows themselves do not take
        // up.
        final int padding = bounds.height - visibleConversations.size() * itemHeight;
        // For example, with 300 px below, 100 px above, padding 4 and 24 px rows, (300 - 4) / 24
        // gives 12 rows; at least one row is kept even when neither side has room.
        final int rowsThatFit = Math.max(1, (Math.max(spaceBelow, spaceAbove) - padding) / itemHeight);
        final int visibleCount = Math.min(visibleConversations.size(), rowsThatFit);
        // Compared against the full input list, so the More row also appears when the configured
        // cap dropped entries. The More row then replaces the last fitting row: 5 conversations
        // with room for 3 show 2 conversations plus More.
        final boolean limitedToFittingRows = conversations.size() > visibleCount;
        final List visibleHistoryEntries =
                visibleConversations.subList(0, visibleCount - (limitedToFittingRows ? 1 : 0));
        final List displayedEntries = new ArrayList(visibleHistoryEntries);
        if (limitedToFittingRows) {
            // Callers must supply a More action whenever entries can be left out; a null here
            // fails the check.
            this.moreAction = Checks.notNull(moreAction);
            displayedEntries.add(MoreEntry.INSTANCE);
        }
        conversationList.setEntries(displayedEntries);

        // Measured again because the final list, which may now hold the More row, differs from the
        // one measured above.
        bounds = computeBounds(buttonBounds.width);
        final int width = Math.min(bounds.width, displayBounds.width);
        bounds.width = width;
        final boolean below;
        // Opens below when the popup fits there; otherwise it takes whichever side has more room,
        // and below wins a tie.
        if (bounds.height > spaceBelow) {
            below = spaceBelow >= spaceAbove;
        } else {
            below = true;
        }
        // Shifts the popup left when needed so its right edge stays on the monitor; the width was
        // already capped to the monitor width.
        bounds.x = Math.clamp(buttonBounds.x, displayBounds.x, displayBounds.x + displayBounds.width - width);
        bounds.y = below ? buttonBottom : buttonTop - bounds.height;
        popupShell.setBounds(bounds);
        popupShell.setVisible(true);

        // Defaults to the first row; only the history rows are searched, so a selected
        // conversation that was cut off falls back to row 0.
        int indexToSelect = 0;
        if (selectedConversation != null) {
            for (int i = 0; i < visibleHistoryEntries.size(); i++) {
                if (((Conversation) visibleHistoryEntries.get(i)).getId()
                        .equals(selectedConversation.getId())) {
                    indexToSelect = i;
                    break;
                }
            }
        }
        conversationList.select(indexToSelect);

        // Deferred so that scrolling to the selection happens after the shell has been shown.
        UiServices.asyncExec(table::showSelection, table);
        contentProvider.refresh();
    }

    void close() {
        popupShell.dispose();
    }

    /**
     * Returns the preferred shell size at origin 0,0, at least minimumWidth wide; the column is
     * packed to its content but capped at 600 pixels times the display scale factor.
     */
    private @NotNull Rectangle computeBounds(final int minimumWidth) {
        final Table table = conversationList.getTable();

        for (int i = 0; i < table.getItemCount(); i++) {
            table.getItem(i)
                    .getBounds(0);
        }

        final TableColumn column = table.getColumn(0);
        column.pack();
        final int width = Math.min(column.getWidth(), 600 * FontMetrics.getScaleFactor(parentControl));
        final Rectangle lastItemBounds = table.getItem(table.getItemCount() - 1)
                .getBounds(0);
        // Takes the larger of row count times row height and the last row's bottom edge within the
        // client area, so rows taller than the nominal height still fit.
        final int height = Math.max(
                table.getItemCount() * table.getItemHeight(),
                (lastItemBounds.y + lastItemBounds.height) - table.getClientArea().y);
        final Rectangle trim = table.computeTrim(0, 0, width, height);

        // The table's preferred size is set from the trimmed content size, so the shell's
        // preferred size computed next is derived from it.
        Layouts.setPreferredSize(table, new Point(trim.width, height - 2 * trim.y));

        final Point shellSize = Layouts.computePreferredSize(popupShell);
        return new Rectangle(0, 0, Math.max(minimumWidth, shellSize.x), shellSize.y);
    }

    private void handleFilterEvent(final @NotNull Event event) {
        switch (event.type) {
            case SWT.KeyDown -> handleKeyEvent(event);
            // Clicks on the popup, or on the parent control and its children, are left alone so
            // the parent can handle its own click.
            case SWT.MouseDown -> {
                if (event.widget instanceof Control control) {
                    if (!isInsidePopup(control)) {
                        close();
                    }
                }
            }
            // Deferred so the new focus owner is known; the popup stays open when focus moves back
            // to the original owner or into the popup.
            case SWT.FocusOut ->
                UiServices.asyncExec(() -> {
                    final Control focusControl = parentControl.getDisplay()
                            .getFocusControl();
                    if (focusControl == null || (focusControl != focusOwner && !isInsidePopup(focusControl))) {
                        close();
                    }
                }, popupShell);
            case SWT.Traverse -> {
                switch (event.detail) {
                    case SWT.TRAVERSE_ESCAPE -> {
                        // Closing is deferred so this event finishes dispatching first; consuming
                        // it keeps Escape from reaching windows behind the popup.
                        UiServices.asyncExec(this::close, popupShell);
                        consumeEvent(event);
                    }
                    // Consumed so that Return does not activate a default button; the matching
                    // KeyDown chooses the row instead.
                    case SWT.TRAVERSE_RETURN -> consumeEvent(event);
                    case SWT.TRAVERSE_TAB_PREVIOUS, SWT.TRAVERSE_TAB_NEXT -> close();
                    default -> {}
                }
            }
            default -> {}
        }
    }

    private void handleKeyEvent(final @NotNull Event event) {
        // Keys pressed with any modifier, such as Shift+Down, pass through untouched.
        if ((event.stateMask & SWT.MODIFIER_MASK) != 0) {
            return;
        }

        switch (event.keyCode) {
            case SWT.ESC -> {
                consumeEvent(event);
                close();
            }
            case SWT.CR, SWT.KEYPAD_CR -> {
                consumeEvent(event);
                chooseSelected();
            }
            case SWT.ARROW_UP -> moveSelection(-1, event);
            case SWT.ARROW_DOWN -> moveSelection(1, event);
            case SWT.PAGE_UP -> moveSelection(-getVisibleRowCount(), event);
            case SWT.PAGE_DOWN -> moveSelection(getVisibleRowCount(), event);
            // Moving by the full entry count always clamps to the first or last row in
            // moveSelection().
            case SWT.HOME -> moveSelection(-conversationList.getEntryCount(), event);
            case SWT.END -> moveSelection(conversationList.getEntryCount(), event);
            default -> {}
        }
    }

    /**
     * Also counts the parent control and its descendants as inside, so clicks on it and focus
     * returning to it are not treated as leaving.
     */
    private boolean isInsidePopup(final @NotNull Control control) {
        if (control.getShell() == popupShell) {
            return true;
        }

        for (Control current = control; current != null; current = current.getParent()) {
            if (current == parentControl) {
                return true;
            }
        }
        return false;
    }

    private int getVisibleRowCount() {
        final Table table = conversationList.getTable();
        // Never below one, so paging moves at least one row even when the client area is shorter
        // than a row.
        return Math.max(1, table.getClientArea().height / table.getItemHeight());
    }

    private void moveSelection(final int delta, final @NotNull Event event) {
        final int oldIndex = conversationList.getSelectionIndex();
        // With 8 entries, row 6 selected and a page of 5, 6 + 5 = 11 clamps to 7.
        final int newIndex = Math.clamp(oldIndex + delta, 0, conversationList.getEntryCount() - 1);

        conversationList.select(newIndex);
        consumeEvent(event);
    }

    private void chooseSelected() {
        final ConversationEntry conversation = (ConversationEntry) conversationList.getSelectedEntry();
        if (conversation != null) {
            // The popup is already disposed when the callback or the More action runs.
            close();
            if (conversation instanceof MoreEntry) {
                Checks.notNull(moreAction).run();
            } else {
                onSelect.accept((Conversation) conversation);
            }
        }
    }

    private static void consumeEvent(final @NotNull Event event) {
        // Setting the type to None stops SWT from delivering the filtered event to its widget, and
        // doit false cancels the default handling.
        event.type = SWT.None;
        event.doit = false;
    }
}
