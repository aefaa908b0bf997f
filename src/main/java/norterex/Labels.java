/*
 * Builds a label that wraps its text: SWT.WRAP lets it break lines, the grid data's width hint
 * sets the width it asks for, and it fills its cell horizontally while staying vertically centred.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Creates labels.
 */
public final class Labels {

	private Labels() {
	}

	/**
	 * @return a label that wraps its text at {@code width} pixels
	 */
	@NotNull
	public static Control create(@NotNull String text, @NotNull Color color, int width, @NotNull Composite parent) {
		final Label label = new Label(parent, SWT.WRAP);
		label.setText(text);
		label.setForeground(color);
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = width;
		label.setLayoutData(data);
		return label;
	}
}
