package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modal message dialogs over a {@link ParentWindow}. The key names the dialog; {@code details}
 * follow the message in a paragraph of their own.
 */
public final class MessageDialogs {

	private MessageDialogs() {
	}

	public static int showWarning(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
	                              boolean option, @NotNull ParentWindow window, @NotNull DialogButton... buttons) {
		return show(SWT.ICON_WARNING, title, message, details, window, buttons);
	}

	public static int showError(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
	                            boolean option, @NotNull ParentWindow window, @NotNull DialogButton... buttons) {
		return show(SWT.ICON_ERROR, title, message, details, window, buttons);
	}

	private static int show(int icon, @NotNull String title, @NotNull String message, @Nullable String details,
	                        @NotNull ParentWindow window, @NotNull DialogButton[] buttons) {
		final MessageBox box = new MessageBox(window.getShell(), icon | (buttons.length > 0 ? SWT.CANCEL : SWT.OK));
		box.setText(title);
		box.setMessage(details == null || details.isBlank() ? message : message + "\n\n" + details);
		if (buttons.length > 0) {
			final java.util.Map<Integer, String> labels = new java.util.HashMap<>();
			for (DialogButton button : buttons) {
				labels.put(button.answer(), button.label());
			}
			box.setButtonLabels(labels);
		}
		return box.open();
	}
}
