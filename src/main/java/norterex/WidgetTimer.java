package norterex;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@link #refresh()} on the UI thread after the interval, and again after each interval when
 * it repeats, until the widget is disposed. It starts when made.
 */
abstract class WidgetTimer {
	private final int interval;
	private final boolean repeat;
	@NotNull
	private final Widget widget;

	WidgetTimer(int interval, boolean repeat, @NotNull Widget widget) {
		this.interval = interval;
		this.repeat = repeat;
		this.widget = widget;
		widget.getDisplay().timerExec(interval, this::tick);
	}

	private void tick() {
		if (widget.isDisposed()) {
			return;
		}
		refresh();
		if (repeat) {
			widget.getDisplay().timerExec(interval, this::tick);
		}
	}

	protected abstract void refresh();
}
