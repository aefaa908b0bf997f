/*
 * Sets a system cursor on a control only after a delay. The delayed task checks the flag again, so
 * switching off within the delay leaves the cursor as it was.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Shows a cursor over a control while something under the mouse reacts to a click.
 */
public final class HoverFeedback {
	@NotNull private final Control control;
	private final int cursor;
	private final int delay;
	private boolean active;

	public HoverFeedback(@NotNull Control control, int cursor, int delay) {
		this.control = control;
		this.cursor = cursor;
		this.delay = delay;
	}

	public void setActive(boolean active) {
		// If the state is unchanged or the control is disposed, nothing happens.
		if (active == this.active || control.isDisposed()) {
			return;
		}
		this.active = active;
		if (!active) {
			// Null brings back the control's default cursor at once.
			control.setCursor(null);
			return;
		}
		control.getDisplay().timerExec(delay, () -> {
			if (this.active && !control.isDisposed()) {
				control.setCursor(control.getDisplay().getSystemCursor(cursor));
			}
		});
	}

	public boolean isActive() {
		return active;
	}
}
