package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Puts actions into a context menu, each as an item enabled as its action.
 */
public final class TaskCollector {
	@NotNull private final Menu menu;

	public TaskCollector(@NotNull Menu menu) {
		this.menu = menu;
	}

	public void add(@NotNull ButtonAction action) {
		final MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(action.getLabel());
		item.setEnabled(action.isEnabled());
		item.addListener(SWT.Selection, e -> action.run());
	}
}
