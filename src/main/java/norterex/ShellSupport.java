package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Shell behaviour SWT has no setter for.
 */
final class ShellSupport {

	@NotNull
	private final Shell shell;

	private ShellSupport(@NotNull Shell shell) {
		this.shell = shell;
	}

	@NotNull
	static ShellSupport of(@NotNull Shell shell) {
		return new ShellSupport(shell);
	}

	/**
	 * The control takes the focus whenever the shell is activated.
	 */
	void setFocusControl(@NotNull Control control) {
		shell.addListener(SWT.Activate, e -> {
			if (!control.isDisposed()) {
				control.setFocus();
			}
		});
	}
}
