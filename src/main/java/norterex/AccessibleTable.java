/*
 * Adds a listener to the SWT accessible of an entry table that answers screen-reader name queries.
 * The table itself gets the given name, and a row gets its entry's label.
 */
package norterex;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Names an entry table and its rows for screen readers.
 */
class AccessibleTable {

	@NotNull
	private final String name;
	@NotNull
	private final EntryTable table;

	AccessibleTable(@NotNull String name, @NotNull EntryTable table) {
		this.name = name;
		this.table = table;
	}

	void install() {
		table.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				final ConversationEntry entry = table.getEntry(e.childID);
				// CHILDID_SELF stands for the table itself; a child id with no entry leaves the
				// result unset.
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = name;
				}
				else if (entry != null) {
					e.result = getLabel(entry);
				}
			}
		});
	}

	/**
	 * Subclasses may override this; the default label is the entry's id.
	 */
	@NotNull
	protected String getLabel(@NotNull ConversationEntry entry) {
		return entry.getId();
	}
}
