package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window that dialogs and notices of a part are shown over.
 */
public final class ParentWindow {

	private final Shell shell;

	public ParentWindow(@NotNull Shell shell) {
		this.shell = shell;
	}

	@NotNull
	public Shell getShell() {
		return shell;
	}
}
