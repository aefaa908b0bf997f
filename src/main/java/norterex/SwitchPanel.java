package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A panel that shows one of its children at a time.
 */
final class SwitchPanel extends Composite {

	private final StackLayout stack = new StackLayout();

	SwitchPanel(@NotNull Composite parent) {
		super(parent, SWT.NONE);
		setLayout(stack);
	}

	void show(@NotNull Control control) {
		if (stack.topControl != control) {
			stack.topControl = control;
			layout(true);
		}
	}
}
