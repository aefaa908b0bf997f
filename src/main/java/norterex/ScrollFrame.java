/*
 * create gives the composite a grid layout with no margins; fill then makes a control stretch over
 * all the space of its cell, which only works once that layout is set, since GridData needs
 * GridLayout.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A composite whose one control fills it, down to the control's minimum size ({@link Sizes}).
 */
public final class ScrollFrame {

	private ScrollFrame() {
	}

	@NotNull
	public static ScrollFrame create(@NotNull Composite composite) {
		final GridLayout layout = new GridLayout();
		layout.marginWidth = layout.marginHeight = 0;
		composite.setLayout(layout);
		return new ScrollFrame();
	}

	public void fill(@NotNull Control control) {
		// Reuses existing GridData so that its other settings survive.
		final GridData data = control.getLayoutData() instanceof GridData grid ? grid : new GridData();
		data.horizontalAlignment = data.verticalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = data.grabExcessVerticalSpace = true;
		control.setLayoutData(data);
	}
}
