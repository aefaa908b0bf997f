package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action chosen from a context menu.
 */
public final class ActionEvent {
	@NotNull private final Popup menu;

	public ActionEvent(@Nullable Menu menu) {
		this.menu = () -> {
			if (menu != null && !menu.isDisposed()) {
				menu.setVisible(false);
			}
		};
	}

	@NotNull
	public Popup getMenu() {
		return menu;
	}

	/** The menu the action was chosen from. */
	@FunctionalInterface
	public interface Popup {
		void hide();
	}
}
