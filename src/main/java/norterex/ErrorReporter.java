package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows an error to the user in a message dialog, from any thread.
 */
public final class ErrorReporter {

	private ErrorReporter() {
	}

	/**
	 * @param withDetails whether the dialog shows the stack trace
	 */
	public static void report(@NotNull Throwable error, boolean withDetails, @NotNull ParentWindow window) {
		window.getShell().getDisplay().asyncExec(() -> {
			if (!window.getShell().isDisposed()) {
				MessageDialogs.showError("error", "Error", String.valueOf(error.getMessage()), withDetails ? ErrorDetails.of(error) : null, true, window);
			}
		});
	}
}
