/*
 * Builds a modal shell with a question, a message and two buttons, and returns without waiting.
 * The user's choice is kept in a one-element array, which starts as CANCEL and is set to CONFIRM
 * only by the confirm button. When the shell is disposed, the choice is passed to the action.
 * Closing by any other means therefore reports CANCEL.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Asks a question with a confirm and a cancel button. {@link #show} returns at once; the action
 * gets the chosen option when the dialog closes (closing it cancels).
 */
public final class ConfirmDialog {

	private final String title;
	private final String question;
	private final String message;
	private final String confirmLabel;
	private final boolean confirmIsDefault;
	private final ParentWindow window;

	public ConfirmDialog(@NotNull String key, @NotNull String title, @NotNull String question, @NotNull String message,
	                     @NotNull String confirmLabel, boolean confirmIsDefault, @NotNull ParentWindow window) {
		this.title = title;
		this.question = question;
		this.message = message;
		this.confirmLabel = confirmLabel;
		this.confirmIsDefault = confirmIsDefault;
		this.window = window;
	}

	public void show(@NotNull ConfirmableAction action) {
		final Shell shell = new Shell(window.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setLayout(new GridLayout(2, false));
		final Label questionLabel = new Label(shell, SWT.WRAP);
		questionLabel.setText(question);
		// The labels span both columns, so the two buttons share the row below them.
		questionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		final Label messageLabel = new Label(shell, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// An array lets the listeners update the choice from inside their lambdas.
		final int[] option = {ConfirmableAction.CANCEL};
		final Button confirm = new Button(shell, SWT.PUSH);
		// a button shows "&&" as "&"; a single one marks a mnemonic
		confirm.setText(confirmLabel.replace("&", "&&"));
		// The confirm button takes the spare width and aligns to its end, which pushes both
		// buttons to the right.
		confirm.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		confirm.addListener(SWT.Selection, e -> {
			option[0] = ConfirmableAction.CONFIRM;
			shell.close();
		});
		final Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addListener(SWT.Selection, e -> shell.close());
		// Decides whether Enter confirms or cancels.
		shell.setDefaultButton(confirmIsDefault ? confirm : cancel);
		// Closing the shell disposes it, so each path through the dialog reports exactly one
		// option.
		shell.addListener(SWT.Dispose, e -> action.handleOption(option[0]));
		shell.pack();
		final org.eclipse.swt.graphics.Rectangle owner = window.getShell().getBounds();
		// Centers the dialog horizontally and places it one third down the owner. An owner at x
		// 100 and width 800 with a 300-wide shell gives x 350, and an owner at y 50 and height 600
		// with a 150-high shell gives y 200.
		shell.setLocation(owner.x + (owner.width - shell.getSize().x) / 2, owner.y + (owner.height - shell.getSize().y) / 3);
		shell.open();
	}
}
