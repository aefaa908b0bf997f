package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs work in the background worker and its results on the UI thread it was made on.
 */
public final class ContextAdapter {
	@NotNull private final BackgroundWorker worker;
	@NotNull private final Display display;

	public ContextAdapter(@NotNull BackgroundWorker worker) {
		this.worker = worker;
		this.display = Display.getCurrent();
	}

	public void runInBackground(@NotNull Runnable work) {
		worker.getExecutor().execute(work);
	}

	public void runOnUi(@NotNull Runnable work) {
		if (!display.isDisposed()) {
			display.asyncExec(work);
		}
	}

	public void runLater(int delay, @NotNull Runnable work) {
		if (!display.isDisposed()) {
			display.timerExec(delay, work);
		}
	}
}
