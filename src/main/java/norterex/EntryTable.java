/*
 * Shows ConversationEntry objects in an SWT Table. initialize creates the table that every other
 * table method reaches through getTable, so it must be called first. The table is then configured
 * and build adds its one column. setEntries copies the entries, sorts them when sorting is on,
 * sizes the table and writes each row's text. The stored list maps row indexes back to entries for
 * selection lookups.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A one-column list of conversation entries, labelled by its content provider.
 */
final class EntryTable {

	@NotNull
	private final Composite parent;
	private final boolean multiSelect;
	@Nullable
	private Table table;
	@Nullable
	private ConversationContentProvider labels;
	private boolean sorting;
	/**
	 * Starts empty so index lookups before the first setEntries return null; setEntries replaces
	 * it rather than modifying it.
	 */
	private List<ConversationEntry> entries = List.of();

	EntryTable(boolean multiSelect, @NotNull Composite parent) {
		this.multiSelect = multiSelect;
		this.parent = parent;
	}

	void initialize() {
		// The selection style is fixed at creation: MULTI or SINGLE from the constructor flag.
		table = new Table(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | (multiSelect ? SWT.MULTI : SWT.SINGLE));
	}

	void setHeaderVisible(boolean visible) {
		getTable().setHeaderVisible(visible);
	}

	void setLinesVisible(boolean visible) {
		getTable().setLinesVisible(visible);
	}

	/**
	 * @param sorting whether entries are shown sorted by their labels
	 */
	void setSortingEnabled(boolean sorting) {
		// Takes effect only at the next setEntries; rows already shown keep their order.
		this.sorting = sorting;
	}

	void setStyle(@NotNull DefaultTableStyle style) {
		style.apply(getTable());
	}

	void setLabelProvider(@NotNull ConversationContentProvider labels) {
		this.labels = labels;
	}

	/**
	 * Adds the column; a parent without layout gets one that follows the table's preferred size.
	 */
	void build() {
		new TableColumn(getTable(), SWT.LEFT);
		// An existing layout is kept; only a parent without one gets a zero-margin GridLayout.
		if (parent.getLayout() == null) {
			final GridLayout layout = new GridLayout();
			layout.marginWidth = layout.marginHeight = 0;
			parent.setLayout(layout);
		}
	}

	@NotNull
	Table getTable() {
		return Checks.notNull(table);
	}

	@NotNull
	Control getControl() {
		return getTable();
	}

	void setEntries(@NotNull List<? extends ConversationEntry> newEntries) {
		// The copy keeps sorting off the caller's list, and later changes to that list do not
		// reach the table.
		final List<ConversationEntry> shown = new ArrayList<>(newEntries);
		if (sorting) {
			// The sort key is the label shown in the row, so the order matches what the user
			// reads: labels "b", "a" show as "a", "b".
			shown.sort(Comparator.comparing(entry -> getLabel(entry)));
		}
		entries = shown;
		// The item count is set first so that getItem(i) exists for every index refreshLabels
		// visits.
		getTable().setItemCount(entries.size());
		refreshLabels();
	}

	void refreshLabels() {
		for (int i = 0; i < entries.size(); i++) {
			getTable().getItem(i).setText(getLabel(entries.get(i)));
		}
	}

	@Nullable
	ConversationEntry getEntry(int index) {
		// Out-of-range indexes give null, including the -1 that SWT's getSelectionIndex returns
		// when nothing is selected.
		return index >= 0 && index < entries.size() ? entries.get(index) : null;
	}

	void select(int index) {
		getTable().setSelection(index);
	}

	int getEntryCount() {
		return entries.size();
	}

	int getSelectionIndex() {
		return getTable().getSelectionIndex();
	}

	@Nullable
	Object getSelectedEntry() {
		return getEntry(getSelectionIndex());
	}

	@NotNull
	private String getLabel(@NotNull ConversationEntry entry) {
		// Without a content provider, the entry's id serves as its label.
		return labels != null ? labels.getText(entry) : entry.getId();
	}
}
