package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Pop-up menus opened below a control.
 */
public final class MenuPopups {

	private MenuPopups() {
	}

	public static void show(@NotNull Control control, @NotNull MenuPopulator populator) {
		final org.eclipse.swt.widgets.Menu menu = new org.eclipse.swt.widgets.Menu(control);
		populator.populate(new Menu(menu));
		final Rectangle bounds = control.getBounds();
		final Point location = control.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(location);
		// the selection of an item arrives after the menu hides
		menu.addListener(SWT.Hide, e -> control.getDisplay().asyncExec(menu::dispose));
		menu.setVisible(true);
	}
}
