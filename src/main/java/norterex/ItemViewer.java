/*
 * Shows a controller's items as table rows and keeps the selection across rebuilds. reload takes
 * the controller's items and selection and rebuilds the rows only when the list changed. It then
 * reselects rows by the configured equality and fires a Selection event if the selected items
 * changed. On Selection events the controller refreshes before the caller's listener runs. Items
 * and table rows stay one-to-one in order, and both painting and selection lookup rely on that.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of session rows (title with status icon, status) under a toolbar of actions, with a
 * context menu and a text shown while it is empty.
 */
final class ItemViewer {

	@NotNull
	private final ToolBar toolBar;
	@NotNull
	private final Table table;
	/**
	 * Index i of this list is table row i.
	 */
	@NotNull
	private List<SessionItem> items = List.of();
	@NotNull
	private ItemRenderer renderer = new ItemRenderer();
	@Nullable
	private ProcessTableController controller;
	@NotNull
	private BiPredicate<Object, Object> equality = Object::equals;
	@NotNull
	private final Label emptyLabel;
	@Nullable
	private MenuPopulator menuPopulator;
	private final List<ButtonAction> menuActions = new ArrayList<>();

	ItemViewer(boolean multiSelect, @NotNull Composite parent) {
		toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData)toolBar.getLayoutData()).exclude = true;
		// The toolbar takes no room and stays hidden until addAction adds its first item.
		toolBar.setVisible(false);
		table = new Table(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | (multiSelect ? SWT.MULTI : SWT.SINGLE));
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		// Column 0 takes all the width that column 1 leaves.
		table.addListener(SWT.Resize, e -> fitFirstColumn());
		table.addListener(SWT.MeasureItem, e -> e.height = Math.max(e.height, renderer.getRowHeight(table)));
		table.addListener(SWT.PaintItem, e -> {
			if (e.index == 0) {
				// Only the first column carries the icon, and the row's index maps straight into
				// items.
				renderer.paintIcon(items.get(table.indexOf((TableItem)e.item)), e);
			}
		});
		// GTK paints the table over what a Paint listener draws: the text is a label over the rows
		emptyLabel = new Label(table, SWT.CENTER | SWT.WRAP);
		emptyLabel.setForeground(UiServices.getInstance().getHintColor());
		// The label covers the table's client area and is visible only while there are no items.
		table.addListener(SWT.Resize, e -> emptyLabel.setBounds(table.getClientArea()));
		final org.eclipse.swt.widgets.Menu menu = new org.eclipse.swt.widgets.Menu(table);
		// The menu's entries are rebuilt on each show: the old ones are disposed, then the
		// populator's entries are added, then the menu actions in the order they were added.
		menu.addListener(SWT.Show, e -> {
			for (org.eclipse.swt.widgets.MenuItem item : menu.getItems()) {
				item.dispose();
			}
			final Menu filler = new Menu(menu);
			if (menuPopulator != null) {
				menuPopulator.populate(filler);
			}
			menuActions.forEach(filler::addAction);
		});
		table.setMenu(menu);
		// The label lies over the rows, so it needs the menu as well for right-clicks on an empty
		// list.
		emptyLabel.setMenu(menu);
	}

	void setHeaderVisible(boolean visible) {
		table.setHeaderVisible(visible);
	}

	void setRenderer(@NotNull ItemRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * The controller gives the rows and selection on {@link #reload()} and hears of selection changes.
	 */
	void setController(@NotNull ProcessTableController controller) {
		this.controller = controller;
	}

	void setColumnWidth(int column, int width) {
		table.getColumn(column).setWidth(width);
		fitFirstColumn();
	}

	@NotNull
	Table getTable() {
		return table;
	}

	/**
	 * @param equality tells whether two rows stand for the same item when the selection is kept
	 */
	void setItemEquality(@NotNull BiPredicate<Object, Object> equality) {
		this.equality = equality;
	}

	void setSelectionListener(@NotNull Runnable listener) {
		// Each call adds one more listener.
		table.addListener(SWT.Selection, e -> {
			if (controller != null) {
				controller.refresh();
			}
			listener.run();
		});
	}

	void setFocusListener(@NotNull Runnable listener) {
		table.addListener(SWT.FocusIn, e -> listener.run());
	}

	void setEmptyText(@NotNull Supplier<String> text) {
		emptyLabel.setText(text.get());
	}

	void addAction(@NotNull ButtonAction action) {
		final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(action.getLabel());
		item.setToolTipText(action.getToolTip());
		item.setEnabled(action.isEnabled());
		// Keeps the tool item's enablement in step with the action until the item is disposed.
		action.addListener(() -> {
			if (!item.isDisposed()) {
				item.setEnabled(action.isEnabled());
			}
		});
		item.addListener(SWT.Selection, e -> action.run());
		((GridData)toolBar.getLayoutData()).exclude = false;
		// The first action makes the toolbar visible and gives it room in the layout again, and
		// the parent is laid out at once.
		toolBar.setVisible(true);
		toolBar.getParent().layout(true);
	}

	void setMenuPopulator(@NotNull MenuPopulator populator) {
		menuPopulator = populator;
	}

	void addMenuAction(@NotNull ButtonAction action) {
		menuActions.add(action);
	}

	/**
	 * Shows the controller's rows and selection.
	 */
	void reload() {
		final ProcessTableController source = Checks.notNull(controller);
		final Set<SessionItem> selection = source.getSelection();
		final List<SessionItem> before = getSelection();
		// When the items are unchanged, setItems does nothing, so the selection is applied here
		// instead.
		if (!setItems(source.getItems(), false, false, selection)) {
			setSelection(selection, false);
		}
		// SWT sends no Selection event when the selection is set from code, so one is fired here.
		// Comparing the lists keeps it from firing when a reload changes nothing.
		if (!before.equals(getSelection())) {
			table.notifyListeners(SWT.Selection, new Event());
		}
	}

	void redraw() {
		table.redraw();
	}

	@NotNull
	List<SessionItem> getItems() {
		return items;
	}

	void select(@NotNull SessionItem item) {
		final int index = items.indexOf(item);
		// An unknown item is ignored. A known item becomes the only selection and the listeners
		// are notified.
		if (index >= 0) {
			table.setSelection(index);
			table.notifyListeners(SWT.Selection, new Event());
		}
	}

	@NotNull
	List<SessionItem> getSelection() {
		final List<SessionItem> selection = new ArrayList<>();
		for (int index : table.getSelectionIndices()) {
			selection.add(items.get(index));
		}
		// Sorted into list order, because the selection indices need not come in that order.
		selection.sort((left, right) -> items.indexOf(left) - items.indexOf(right));
		return selection;
	}

	int getItemCount() {
		return items.size();
	}

	boolean isSelectionVisible() {
		final int index = table.getSelectionIndex();
		// Counts the fully visible rows. With a client height of 200 and an item height of 20 that
		// is 10 rows, so with top index 5 the rows 5 to 14 count. With no selection the index is
		// -1 and the result is false.
		final int rows = table.getClientArea().height / Math.max(1, table.getItemHeight());
		return index >= table.getTopIndex() && index < table.getTopIndex() + rows;
	}

	/**
	 * Rebuilds the rows when the items differ from the shown ones and selects the rows that match
	 * the selection.
	 *
	 * @param scrollVertically false keeps the top row
	 * @param scrollHorizontally unused in effect: the first column fills the width, so there is no horizontal scrolling
	 * @return false when the items were already shown (nothing was done)
	 */
	boolean setItems(@NotNull List<SessionItem> newItems, boolean scrollVertically, boolean scrollHorizontally,
	                 @NotNull Set<SessionItem> selection) {
		// List equality decides; equal lists leave the rows and the selection untouched.
		if (newItems.equals(items)) {
			return false;
		}
		final int top = table.getTopIndex();
		items = List.copyOf(newItems);
		emptyLabel.setVisible(items.isEmpty());
		// Redraw stays off while the rows are filled and is turned back on in finally, even if
		// filling throws.
		table.setRedraw(false);
		try {
			table.setItemCount(items.size());
			for (int i = 0; i < items.size(); i++) {
				final TableItem row = table.getItem(i);
				renderer.reserveIcon(row);
				row.setText(0, renderer.getText(items.get(i)));
				row.setText(1, renderer.getStatus(items.get(i)));
			}
			selectMatching(selection);
			// The old top row is kept only if it still exists; a top of 30 with 10 new items
			// leaves the table's own top.
			if (!scrollVertically && top < items.size()) {
				table.setTopIndex(top);
			}
		}
		finally {
			table.setRedraw(true);
		}
		table.redraw();
		return true;
	}

	void setSelection(@NotNull Set<SessionItem> selection, boolean scroll) {
		selectMatching(selection);
		if (scroll) {
			table.showSelection();
		}
	}

	private void selectMatching(@NotNull Set<SessionItem> selection) {
		final List<Integer> indices = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			final SessionItem item = items.get(i);
			// Matching uses the configured equality, so selected objects from an older list still
			// find their rebuilt rows.
			if (selection.stream().anyMatch(selected -> equality.test(selected, item))) {
				indices.add(i);
			}
		}
		// This replaces the whole selection, and no match clears it.
		table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
	}

	private void fitFirstColumn() {
		final int width = table.getClientArea().width - table.getColumn(1).getWidth();
		// A client width of 300 with a status column of 80 gives 220; any result under 20 is
		// raised to 20.
		table.getColumn(0).setWidth(Math.max(20, width));
	}
}
