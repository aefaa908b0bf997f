package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * What a view's helpers work on: its control.
 */
public final class ViewContext {
	@NotNull private final Control control;

	public ViewContext(@NotNull Control control) {
		this.control = control;
	}

	@NotNull
	public Control getControl() {
		return control;
	}

	/**
	 * @param cursor the SWT cursor shown while active, e.g. {@code SWT.CURSOR_HAND}
	 * @param delay  how long the mouse rests before the cursor changes, in ms
	 */
	@NotNull
	public HoverFeedback createHoverFeedback(int cursor, int delay, @NotNull String name) {
		return new HoverFeedback(control, cursor, delay);
	}
}
