/*
 * Measures a control's natural size and pins a composite to it through layout data that matches
 * its parent's layout. Only GridLayout and RowLayout parents are handled; any other layout leaves
 * the composite untouched.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A control's preferred size, to be kept by a composite in its parent's layout.
 */
public record SizeHints(int width, int height) {

	@NotNull
	public static SizeHints of(@NotNull Control control) {
		// SWT.DEFAULT on both axes sets no width or height constraint, so the result is the
		// unconstrained preferred size.
		final Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		return new SizeHints(size.x, size.y);
	}

	public static void apply(@NotNull Composite composite, @NotNull SizeHints hints) {
		if (composite.getParent().getLayout() instanceof GridLayout) {
			// Reusing existing GridData keeps its alignment, grab and span settings; only the two
			// hints change.
			final GridData data = composite.getLayoutData() instanceof GridData gridData ? gridData : new GridData();
			data.widthHint = hints.width;
			data.heightHint = hints.height;
			composite.setLayoutData(data);
		}
		else if (composite.getParent().getLayout() instanceof RowLayout) {
			// The RowData is replaced outright, so fields set on an earlier RowData, such as
			// exclude, are lost.
			composite.setLayoutData(new RowData(hints.width, hints.height));
		}
	}
}
