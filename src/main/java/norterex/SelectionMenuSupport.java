/*
 * Attaches a context menu to the graph table and rebuilds its items each time it shows.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * The context menu of the graph, filled anew each time it opens.
 */
public final class SelectionMenuSupport {
	private SelectionMenuSupport() {
	}

	@NotNull
	public static Menu install(@NotNull GraphTable table, @NotNull SelectionMenuHandler handler) {
		final Menu menu = new Menu(table.getControl());
		table.getControl().setMenu(menu);
		menu.addListener(SWT.Show, e -> {
			// The old items are disposed first, so entries do not pile up across openings.
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			handler.fill(menu);
		});
		return menu;
	}
}
