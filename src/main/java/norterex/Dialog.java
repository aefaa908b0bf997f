/*
 * Each show call builds a new modal shell with the subclass's content above OK and Cancel. The
 * outcome reaches the action from the dispose listener, so closing by either button or by the
 * window reports it. The size saved under the dialog's id in the user-home settings replaces the
 * packed size, and OK saves the current size back.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A dialog with content and OK/Cancel. {@link #show} returns at once; OK takes the content's values
 * ({@link #reloadSettings}) and hands the action {@link ConfirmableAction#CONFIRM}. The dialog keeps
 * its size, under its id, in the settings.
 */
public abstract class Dialog {

	private final int style;
	@NotNull
	private final String id;
	@NotNull
	private final ParentWindow parent;
	@NotNull
	private String title = "";
	private Shell shell;

	protected Dialog(int style, @NotNull String id, @NotNull ParentWindow parent) {
		this.style = style;
		this.id = id;
		this.parent = parent;
	}

	protected void setTitle(@NotNull String title) {
		this.title = title;
	}

	@NotNull
	protected abstract Control createContent(@NotNull Composite parent);

	/**
	 * Takes the values of the content; runs on OK before the action.
	 */
	protected void reloadSettings() {
		// shell is set only by show, so this runs only while a dialog is open; an override must
		// call this to keep the size saved.
		final Point size = shell.getSize();
		final Settings settings = Settings.inUserHome();
		settings.setInt(id + ".width", size.x);
		settings.setInt(id + ".height", size.y);
	}

	public void show(@NotNull ConfirmableAction action) {
		shell = new Shell(parent.getShell(), style | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setLayout(new GridLayout(2, false));
		createContent(shell).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// A one-element array lets the OK listener change the value the dispose listener later
		// reads; Cancel or closing the window leaves CANCEL.
		final int[] option = {ConfirmableAction.CANCEL};
		final Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		ok.addListener(SWT.Selection, e -> {
			reloadSettings();
			option[0] = ConfirmableAction.CONFIRM;
			shell.close();
		});
		final Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addListener(SWT.Selection, e -> shell.close());
		shell.setDefaultButton(ok);
		shell.addListener(SWT.Dispose, e -> action.handleOption(option[0]));
		shell.pack();
		final Settings settings = Settings.inUserHome();
		final Point size = shell.getSize();
		// The packed width and height serve as defaults for any dimension not yet saved.
		shell.setSize(settings.getInt(id + ".width", size.x), settings.getInt(id + ".height", size.y));
		final Rectangle owner = parent.getShell().getBounds();
		// The dialog is centred horizontally and placed a third of the way down. For example, an
		// owner 1000 wide and a dialog 400 wide put it 300 from the owner's left edge.
		shell.setLocation(owner.x + (owner.width - shell.getSize().x) / 2, owner.y + (owner.height - shell.getSize().y) / 3);
		shell.open();
	}
}
