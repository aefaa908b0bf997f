/*
 * Wraps a StackLayout so one child fills the pane at a time. setTopControl lays the pane out again
 * only when the shown child actually changes. Null shows no child.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A composite that shows one of its children at a time.
 */
public final class StackPane extends Composite {

	@NotNull
	private final StackLayout layout = new StackLayout();

	public StackPane(@NotNull Composite parent) {
		super(parent, SWT.NONE);
		setLayout(layout);
	}

	@Nullable
	public Control getTopControl() {
		return layout.topControl;
	}

	public void setTopControl(@Nullable Control control) {
		if (layout.topControl != control) {
			layout.topControl = control;
			// layout(true) flushes cached sizes so the new top control is laid out before it
			// shows.
			layout(true);
		}
	}
}
