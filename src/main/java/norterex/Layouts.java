package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the plain controls that panels are built from.
 */
public final class Layouts {

	private Layouts() {
	}

	@NotNull
	public static Composite createComposite(@NotNull Composite parent) {
		return new Composite(parent, SWT.NONE);
	}

	@NotNull
	public static Button createButton(boolean toggle, @NotNull Composite parent) {
		return new Button(parent, toggle ? SWT.TOGGLE : SWT.PUSH);
	}
}
