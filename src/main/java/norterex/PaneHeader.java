/*
 * Holds a bold title label that exists only after create. Calling setTitle before create, or after
 * the label is disposed, does nothing.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The title line of a pane.
 */
final class PaneHeader {

	@Nullable
	private Label label;

	void create(@NotNull Composite parent, @NotNull Font font) {
		label = new Label(parent, SWT.NONE);
		label.setFont(font);
	}

	void setTitle(@Nullable String title) {
		if (label != null && !label.isDisposed()) {
			// A null title shows as empty text, and the parent is laid out again so the label's
			// width fits the new text.
			label.setText(title == null ? "" : title);
			label.getParent().layout(true);
		}
	}
}
