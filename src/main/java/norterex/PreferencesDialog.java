/*
 * A modal dialog with a list of pages on the left and one page shown at a time in a stack layout
 * on the right. Each page's control and section are built lazily the first time the page is shown.
 * They are kept in lists indexed like pages, holding null until then. OK calls refresh on every
 * page's view in order. The first ViewException selects that page, focuses the bad field when it
 * is a validation error, reports the error and keeps the dialog open. Only when all pages pass
 * does OK run the save of each page that was built, then afterSave, then close the dialog.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Repository &gt; Preferences...: one page per agent backend (and per hosting provider); OK takes
 * over every page that was shown, or shows the first wrong value and stays open.
 */
final class PreferencesDialog {

	/**
	 * A page: its title in the list, its view, and what saves what the view took over.
	 */
	record Page(@NotNull String title, @NotNull AgentView view, @NotNull Runnable save) {
	}

	@NotNull
	private final ParentWindow parent;
	@NotNull
	private final List<Page> pages;
	@NotNull
	private final Runnable afterSave;
	/**
	 * Parallel to pages by index; an entry stays null until its page is first shown.
	 */
	private final List<Composite> pageControls = new ArrayList<>();
	private final List<Section> sections = new ArrayList<>();
	private Shell shell;
	private org.eclipse.swt.widgets.List pageList;
	private Composite stack;

	PreferencesDialog(@NotNull ParentWindow parent, @NotNull List<Page> pages, @NotNull Runnable afterSave) {
		this.parent = parent;
		this.pages = pages;
		this.afterSave = afterSave;
	}

	/**
	 * Opens the dialog (modal to the window) on the page with the index.
	 */
	@NotNull
	Shell open(int selectedPage) {
		shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText("Preferences");
		shell.setLayout(new GridLayout(2, false));
		pageList = new org.eclipse.swt.widgets.List(shell, SWT.BORDER | SWT.SINGLE);
		pageList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		stack = new Composite(shell, SWT.NONE);
		stack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		stack.setLayout(new StackLayout());
		for (Page page : pages) {
			pageList.add(page.title());
			// Null placeholders make both lists as long as pages, so showPage can call set on any
			// index.
			pageControls.add(null);
			sections.add(null);
		}
		pageList.addListener(SWT.Selection, e -> showPage(pageList.getSelectionIndex()));
		final Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
		buttons.setLayout(new GridLayout(2, true));
		final Button ok = addButton(buttons, "OK", this::okPressed);
		addButton(buttons, "Cancel", shell::close);
		shell.setDefaultButton(ok);
		// A negative index shows the first page; an index past the end is ignored by showPage, so
		// no page is shown.
		showPage(Math.max(0, selectedPage));
		shell.open();
		return shell;
	}

	@NotNull
	private static Button addButton(@NotNull Composite parent, @NotNull String text, @NotNull Runnable action) {
		final Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}

	private void showPage(int index) {
		// Covers -1 from the list when nothing is selected, as well as indexes past the last page.
		if (index < 0 || index >= pages.size()) {
			return;
		}
		pageList.setSelection(index);
		final Page page = pages.get(index);
		Composite control = pageControls.get(index);
		if (control == null) {
			control = new Composite(stack, SWT.NONE);
			// The view builds its widgets before it gets its model, and the pair is stored so
			// later visits reuse them.
			page.view().createControl(control);
			final Section section = Section.create();
			page.view().setModel(section);
			pageControls.set(index, control);
			sections.set(index, section);
		}
		((StackLayout)stack.getLayout()).topControl = control;
		stack.layout();
		// Each page change may enlarge the dialog to fit the new page.
		resize();
		page.view().onShown();
	}

	private void resize() {
		final Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		final Rectangle screen = shell.getDisplay().getPrimaryMonitor().getClientArea();
		final Point current = shell.getSize();
		// The dialog only grows, capped by the primary monitor's client area. For example, current
		// 500x400 with preferred 700x350 on a 1920x1040 area becomes 700x400.
		shell.setSize(Math.min(screen.width, Math.max(current.x, size.x)), Math.min(screen.height, Math.max(current.y, size.y)));
	}

	private void okPressed() {
		for (int i = 0; i < pages.size(); i++) {
			try {
				pages.get(i).view().refresh();
			}
			catch (ViewException e) {
				// The page is switched only when another one is selected, so the current page is
				// not laid out again.
				if (pageList.getSelectionIndex() != i) {
					showPage(i);
				}
				if (e instanceof SettingsValidationException invalid) {
					// The first input of the invalid field gets focus, so the user lands on the
					// wrong value.
					invalid.getField().getInputs().getFirst().setFocus();
				}
				// Validation errors bring their own key, other errors use "preferencesInvalid";
				// the error dialog is parented to this dialog's shell.
				MessageDialogs.showError(e instanceof SettingsValidationException invalid ? invalid.getKey() : "preferencesInvalid",
				                         pages.get(i).title(), String.valueOf(e.getMessage()), e.getDetails(), false, new ParentWindow(shell));
				return;
			}
		}
		for (int i = 0; i < pages.size(); i++) {
			// Pages that were never shown have no control and are not saved.
			if (pageControls.get(i) != null) {
				pages.get(i).save().run();
			}
		}
		// afterSave runs once, after every save and before the dialog closes.
		afterSave.run();
		shell.close();
	}
}
