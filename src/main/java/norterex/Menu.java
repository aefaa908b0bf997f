package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Fills an SWT menu with {@link ButtonAction}s, separators and submenus.
 */
public final class Menu {

	@NotNull
	private final org.eclipse.swt.widgets.Menu menu;
	@NotNull
	private final String text;

	public Menu(@NotNull org.eclipse.swt.widgets.Menu menu) {
		this(menu, "");
	}

	private Menu(@NotNull org.eclipse.swt.widgets.Menu menu, @NotNull String text) {
		this.menu = menu;
		this.text = text;
	}

	@NotNull
	public org.eclipse.swt.widgets.Menu getMenu() {
		return menu;
	}

	public void addAction(@NotNull ButtonAction action) {
		final int style = action.isRadio() ? SWT.RADIO : action.isToggle() ? SWT.CHECK : SWT.PUSH;
		final MenuItem item = new MenuItem(menu, style);
		item.setText(action.getLabel());
		item.setEnabled(action.isEnabled());
		item.setSelection(action.isSelected());
		item.addListener(SWT.Selection, e -> {
			// a radio group also reports the item that loses its selection
			if (style != SWT.RADIO || item.getSelection()) {
				action.run();
			}
		});
	}

	public void addSeparator() {
		new MenuItem(menu, SWT.SEPARATOR);
	}

	/**
	 * @return a submenu with the text, shown once {@link #addSubmenu} adds it
	 */
	@NotNull
	public Menu createSubmenu(@NotNull String text) {
		return new Menu(new org.eclipse.swt.widgets.Menu(menu), text);
	}

	public void addSubmenu(@NotNull Menu submenu) {
		final MenuItem item = new MenuItem(menu, SWT.CASCADE);
		item.setText(submenu.text);
		item.setMenu(submenu.menu);
	}
}
