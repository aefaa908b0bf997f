/*
 * Builds and runs modal SWT dialogs for errors, warnings and information. Each public show method
 * turns its buttons into labels and calls open. Open lays out an icon, the message, optional
 * details and a row of buttons in a two-column grid, places the shell over its parent, then runs
 * the display's event loop until the shell is disposed. The result is the index of the pressed
 * button, so the caller's button order decides what each index means.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modal message dialogs: a message, its details, and buttons.
 */
public final class MessageDialogs {

	/**
	 * Shell data key: the id of the message a dialog shows.
	 */
	static final String DIALOG_ID = "norterex.dialogId";

	private MessageDialogs() {
	}

	public static int showError(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
	                            boolean monospaceDetails, @NotNull ParentWindow parent, @NotNull DialogButton... buttons) {
		return open(key, parent, title, SWT.ICON_ERROR, message, details, monospaceDetails, labels(buttons));
	}

	public static int showWarning(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
	                              boolean monospaceDetails, @NotNull ParentWindow parent, @NotNull DialogButton... buttons) {
		return open(key, parent, title, SWT.ICON_WARNING, message, details, monospaceDetails, labels(buttons));
	}

	public static int showMessage(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
	                              boolean monospaceDetails, @NotNull ParentWindow parent, @NotNull DialogButton... buttons) {
		return open(key, parent, title, SWT.ICON_INFORMATION, message, details, monospaceDetails, labels(buttons));
	}

	@NotNull
	private static String[] labels(@NotNull DialogButton[] buttons) {
		// With no buttons given, a single OK button is shown, so index 0 then means OK.
		return buttons.length == 0 ? new String[] {"OK"} : java.util.Arrays.stream(buttons).map(DialogButton::label).toArray(String[]::new);
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 *
	 * @return the index of the button pressed, or -1 when the dialog was closed otherwise
	 */
	static int open(@Nullable String key, @NotNull ParentWindow parent, @NotNull String title, int icon, @NotNull String message,
	                @Nullable String details, boolean monospaceDetails, @NotNull String... buttons) {
		final Shell shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setData(DIALOG_ID, key);
		shell.setLayout(new GridLayout(2, false));
		final Label image = new Label(shell, SWT.NONE);
		image.setImage(shell.getDisplay().getSystemImage(icon));
		// The icon spans two rows when details are shown, so the message and the details both sit
		// in the second column.
		image.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 1, details != null ? 2 : 1));
		addText(shell, message, false);
		if (details != null) {
			addText(shell, details, monospaceDetails);
		}
		final Composite buttonBar = new Composite(shell, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		buttonBar.setLayout(new GridLayout(buttons.length, true));
		// A one-element array lets the button listeners write the result; it stays -1 if the shell
		// is closed without a button, such as by its close box.
		final int[] result = {-1};
		for (int i = 0; i < buttons.length; i++) {
			final int index = i;
			final Button button = new Button(buttonBar, SWT.PUSH);
			button.setText(buttons[i]);
			button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			button.addListener(SWT.Selection, e -> {
				result[0] = index;
				shell.close();
			});
			// The first button is the default, so pressing Enter returns index 0.
			if (i == 0) {
				shell.setDefaultButton(button);
			}
		}
		shell.pack();
		final Rectangle owner = parent.getShell().getBounds();
		final Point size = shell.getSize();
		// Centred across the owner and a third of the way down it; for example, an owner at y 100
		// with height 600 and a dialog 300 high gives y 100 + 100 = 200.
		shell.setLocation(owner.x + (owner.width - size.x) / 2, owner.y + (owner.height - size.y) / 3);
		final Display display = shell.getDisplay();
		shell.open();
		// The call blocks here, dispatching events, until a button or the window closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result[0];
	}

	private static void addText(@NotNull Shell shell, @NotNull String text, boolean monospace) {
		final Label label = new Label(shell, SWT.WRAP);
		label.setText(text);
		if (monospace) {
			label.setFont(shell.getDisplay().getSystemFont());
		}
		final GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		// Wrapped text is capped at 480 pixels wide; shorter text keeps its natural width.
		data.widthHint = Math.min(480, label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		label.setLayoutData(data);
	}
}
