/*
 * Each registered editor triggers a full check whenever it changes. The checks run in registration
 * order, and the label given to showMessagesIn gets the first InvalidTokenException message, or an
 * empty string when every check passes.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks editors while the user types and shows the first complaint in a message label.
 */
public final class EditorCheckerRegistry {

	/**
	 * A linked map keeps registration order, so the message shown belongs to the earliest
	 * registered editor that fails.
	 */
	private final Map<Editor, EditorChecker> checkers = new LinkedHashMap<>();
	@Nullable private Label messageLabel;

	public void registerCheckingEditor(@NotNull Editor editor, @NotNull EditorChecker checker) {
		checkers.put(editor, checker);
		editor.onChange(e -> check());
	}

	public void showMessagesIn(@NotNull Label label) {
		messageLabel = label;
	}

	private void check() {
		String message = "";
		for (Map.Entry<Editor, EditorChecker> entry : checkers.entrySet()) {
			try {
				entry.getValue().checkEditor(entry.getKey());
			}
			catch (InvalidTokenException e) {
				message = e.getMessage();
				break;
			}
		}
		// Without a label, or once it is disposed, the result is dropped. The re-layout lets the
		// parent fit text of a new length.
		if (messageLabel != null && !messageLabel.isDisposed()) {
			messageLabel.setText(message);
			messageLabel.getParent().layout(true);
		}
	}
}
