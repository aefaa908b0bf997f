package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window that dialogs opened from a part of the program belong to.
 */
public final class ParentWindow {

	@NotNull
	private final Shell shell;

	public ParentWindow(@NotNull Shell shell) {
		this.shell = shell;
	}

	@NotNull
	public Shell getShell() {
		return shell;
	}
}
