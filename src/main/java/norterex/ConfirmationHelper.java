/*
 * Shows a question dialog and runs one of two callbacks depending on the answer.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Asks whether to apply settings that were found.
 */
public final class ConfirmationHelper {

	private ConfirmationHelper() {
	}

	/**
	 * Only an answer of 0 runs yes; any other result, including a dismissed dialog, runs no.
	 */
	public static void confirm(@NotNull ParentWindow parent, @NotNull Runnable yes, @NotNull Runnable no) {
		final int answer = MessageDialogs.open("confirmApplySettings", parent, "Confirm", SWT.ICON_QUESTION,
		                                       "Settings were detected. Apply them to this page?",
		                                       "The current values on this page are replaced.", false, "Apply", "Cancel");
		(answer == 0 ? yes : no).run();
	}
}
