package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lays the children of a composite out side by side, in the order they are added, each at its preferred size.
 */
final class SlotLayout {

	@NotNull
	private final GridLayout layout = new GridLayout(0, false);

	private SlotLayout() {
	}

	@NotNull
	static SlotLayout create(@NotNull Composite composite) {
		final SlotLayout slots = new SlotLayout();
		slots.layout.marginWidth = 0;
		slots.layout.marginHeight = 0;
		composite.setLayout(slots.layout);
		return slots;
	}

	void add(@NotNull Control control) {
		layout.numColumns++;
		control.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		control.moveBelow(null);
	}
}
