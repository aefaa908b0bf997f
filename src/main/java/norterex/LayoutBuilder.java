/*
 * Fills a two-column GridLayout in the order controls are added, even if they were created in
 * another order. Each place call moves the control right after the previous one in the composite's
 * child order, which GridLayout follows. The same call advances a column counter. endRow pads an
 * unfinished row with empty labels, so text and checkbox fields always start at column 0.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out the controls of a settings panel in rows of two columns (labels, fields), in the order
 * they are added.
 */
public final class LayoutBuilder {

	private final Composite composite;
	/**
	 * Holds the most recently placed control; the next one is moved directly below it.
	 */
	@Nullable private Control last;
	/**
	 * Holds 0 or 1: the column the next control lands in.
	 */
	private int column;

	public LayoutBuilder(@NotNull Composite composite) {
		this.composite = composite;
		composite.setLayout(new GridLayout(2, false));
	}

	public void add(@NotNull TextField field) {
		endRow();
		place(field.getLabel(), new GridData(SWT.LEFT, SWT.CENTER, false, false), 1);
		place(field.getControl(), new GridData(SWT.FILL, SWT.CENTER, true, false), 1);
	}

	public void add(@NotNull Control control, @NotNull Align align) {
		// An existing GridData is reused, so only its alignment, grab flag and span are
		// overwritten.
		final GridData data = control.getLayoutData() instanceof GridData gridData ? gridData : new GridData();
		data.horizontalAlignment = align == Align.FILL ? SWT.FILL : SWT.LEFT;
		data.grabExcessHorizontalSpace = align == Align.FILL;
		place(control, data, 1);
	}

	public void addSpace() {
		place(new Label(composite, SWT.NONE), new GridData(), 1);
	}

	public void endRow() {
		// This loop ends because each spacer has span 1. From column 1, one label brings it to 0;
		// from column 0 nothing is added.
		while (column != 0) {
			addSpace();
		}
	}

	public void addControl(@NotNull CheckboxField field) {
		endRow();
		place(field.getControl(), new GridData(SWT.LEFT, SWT.CENTER, false, false), 2);
	}

	private void place(@NotNull Control control, @NotNull GridData data, int span) {
		data.horizontalSpan = span;
		control.setLayoutData(data);
		if (last == null) {
			// The first control placed goes to the top of the child order, so it takes the first
			// cell.
			control.moveAbove(null);
		}
		else {
			control.moveBelow(last);
		}
		last = control;
		// With span 2 from column 0 the result is 0. With span 1, 0 becomes 1 and 1 becomes 0.
		column = (column + span) % 2;
	}
}
