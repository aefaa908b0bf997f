package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Size limits of controls in a grid ({@link ScrollFrame}, a grid layout).
 */
public final class Sizes {

	private Sizes() {
	}

	/**
	 * Keeps the control at least this large; it fills its cell.
	 */
	public static void setMinimumSize(@NotNull Control control, @NotNull Point size) {
		final GridData data = control.getLayoutData() instanceof GridData grid ? grid : new GridData(SWT.FILL, SWT.FILL, true, true);
		data.minimumWidth = size.x;
		data.minimumHeight = size.y;
		control.setLayoutData(data);
	}

	@NotNull
	public static Point computeSize(@NotNull Control control, boolean changed) {
		return control.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
	}

	public static void setBounds(int x, int y, int width, int height, @NotNull Control control) {
		if (!control.getBounds().equals(new org.eclipse.swt.graphics.Rectangle(x, y, width, height))) {
			control.setBounds(x, y, width, height);
		}
	}
}
