/*
 * Makes a composite's GridLayout a single row whose column count grows with each added child.
 * Controls must already be children of the composite; calling add or addFilling moves them to the
 * end, so they appear in the order the calls are made.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Lays the children of a composite out in one row, in the order they are added.
 */
final class ControlRow {

	private final Composite composite;
	private final GridLayout layout = new GridLayout(0, false);

	private ControlRow(@NotNull Composite composite) {
		this.composite = composite;
		// With zero margins and spacing, the only space between controls comes from addGap.
		layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
		composite.setLayout(layout);
	}

	@NotNull
	static ControlRow create(@NotNull Composite composite) {
		return new ControlRow(composite);
	}

	void add(@NotNull Control control) {
		place(control, false);
	}

	void addFilling(@NotNull Control control) {
		place(control, true);
	}

	void addGap(int width) {
		final Label gap = new Label(composite, SWT.NONE);
		// The gap is an empty label whose width hint sets its width, and it fills the row height.
		final GridData data = new GridData(SWT.LEFT, SWT.FILL, false, true);
		data.widthHint = width;
		gap.setLayoutData(data);
		layout.numColumns++;
	}

	private void place(@NotNull Control control, boolean filling) {
		// A filling control takes the extra horizontal space; all controls fill the row
		// vertically.
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, filling, true));
		// Moves the control to the end of the child order, which GridLayout uses as column order.
		control.moveBelow(null);
		layout.numColumns++;
	}
}
