/*
 * Opens a modal window with a label, a progress bar and an optional Cancel button, then runs a
 * task on a daemon worker thread. Cancel, or closing the window when cancellation is allowed, only
 * sets a flag that the task polls; the window does not close itself. When the task returns or
 * throws, the window is disposed on the UI executor, and the task's callback gets true only if the
 * task returned without the flag being set.
 */
package norterex;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Runs a task in the background behind a modal progress window.
 */
public final class ProgressDialogs {

	private static final ActionLog LOG = Resources.getLogger("norterex.progress");

	private ProgressDialogs() {
	}

	/**
	 * Work done off the UI thread; what it returns is told, on the UI executor, whether the task
	 * ran to its end.
	 */
	public interface Task {
		@NotNull
		Consumer<Boolean> run(@NotNull Dialog dialog, @NotNull BooleanSupplier cancelled);
	}

	/**
	 * The open progress window, as the task sees it.
	 */
	public static final class Dialog {
		private final Label label;

		private Dialog(@NotNull Label label) {
			this.label = label;
		}

		/**
		 * Shows what the task is doing; may be called from any thread.
		 */
		public void setText(@NotNull String text) {
			// The outer check avoids using a disposed label's display; the inner one covers
			// disposal before the queued update runs.
			if (!label.isDisposed()) {
				label.getDisplay().asyncExec(() -> {
					if (!label.isDisposed()) {
						label.setText(text);
						label.getShell().layout(true, true);
					}
				});
			}
		}
	}

	public static void run(@NotNull Task task, @NotNull Executor ui, @NotNull String title, boolean cancelable, boolean indeterminate,
	                       @NotNull ParentWindow window) {
		final Shell shell = new Shell(window.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setLayout(new GridLayout(1, false));
		final Label label = new Label(shell, SWT.WRAP);
		label.setText(title);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new ProgressBar(shell, indeterminate ? SWT.INDETERMINATE : SWT.SMOOTH).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final AtomicBoolean cancelled = new AtomicBoolean();
		if (cancelable) {
			final Button cancel = new Button(shell, SWT.PUSH);
			cancel.setText("Cancel");
			cancel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			cancel.addListener(SWT.Selection, e -> cancelled.set(true));
		}
		shell.addListener(SWT.Close, e -> {
			e.doit = false;
			cancelled.set(cancelable);
		});
		// The width is at least 360 pixels; the height is the preferred height.
		shell.setSize(Math.max(360, shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).x), shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		shell.open();
		final Dialog dialog = new Dialog(label);
		final Thread worker = new Thread(() -> {
			// If the task throws, this empty callback is the one that receives false, so the
			// caller is told nothing.
			Consumer<Boolean> done = ignored -> {
			};
			boolean completed = false;
			try {
				done = task.run(dialog, cancelled::get);
				// A task that returns after Cancel was pressed counts as not completed.
				completed = !cancelled.get();
			}
			catch (RuntimeException e) {
				LOG.error(title + " failed", e);
			}
			final Consumer<Boolean> callback = done;
			final boolean result = completed;
			// Disposal comes before the callback, so the callback runs with the window already
			// gone.
			ui.execute(() -> {
				if (!shell.isDisposed()) {
					shell.dispose();
				}
				callback.accept(result);
			});
		}, "norterex-progress");
		worker.setDaemon(true);
		worker.start();
	}
}
