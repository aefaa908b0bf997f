package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's UI services: running code on the UI thread of a control, and the look of its
 * windows (the current {@link Theme}, the hint color).
 */
public final class UiServices {

	private static volatile UiServices instance;

	private final Color hintColor;

	private UiServices(@NotNull Display display) {
		hintColor = display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
	}

	/**
	 * @return the UI services of the current display; call on the UI thread
	 */
	@NotNull
	public static UiServices getInstance() {
		UiServices services = instance;
		if (services == null) {
			instance = services = new UiServices(Display.getCurrent());
		}
		return services;
	}

	/**
	 * @return the window the user works in: the active one, else the first open one
	 */
	@NotNull
	public ParentWindow getActiveWindow() {
		final Display display = Display.getCurrent();
		Shell shell = display.getActiveShell();
		if (shell == null) {
			for (Shell candidate : display.getShells()) {
				if (!candidate.isDisposed() && candidate.getParent() == null) {
					shell = candidate;
					break;
				}
			}
		}
		return new ParentWindow(Checks.notNull(shell));
	}

	/**
	 * @return the color of hints beside fields
	 */
	@NotNull
	public Color getHintColor() {
		return hintColor;
	}

	/**
	 * Runs the runnable later on the UI thread of the control, unless the control is disposed by then.
	 */
	public static void asyncExec(@NotNull Runnable runnable, @NotNull Control control) {
		if (!control.isDisposed()) {
			control.getDisplay().asyncExec(() -> {
				if (!control.isDisposed()) {
					runnable.run();
				}
			});
		}
	}

	/**
	 * Runs the runnable on the UI thread of the control and waits for it; does nothing when the
	 * control is disposed.
	 */
	public static void syncExec(@NotNull Runnable runnable, @NotNull Control control) {
		if (control.isDisposed()) {
			return;
		}
		try {
			control.getDisplay().syncExec(() -> {
				if (!control.isDisposed()) {
					runnable.run();
				}
			});
		}
		catch (org.eclipse.swt.SWTException e) {
			if (!control.isDisposed()) {
				throw e;
			}
		}
	}

	@Nullable
	private static Theme theme;
	@Nullable
	private static Fonts fonts;

	/**
	 * The fonts of text: plain text, output shown as written (fixed width), and titles.
	 */
	public record Fonts(@NotNull Font defaultFont, @NotNull Font outputFont, @NotNull Font titleFont) {
	}

	@NotNull
	public static Fonts fonts() {
		Checks.assertUiThread();
		if (fonts == null) {
			final Display display = Display.getCurrent();
			final Font system = display.getSystemFont();
			final Font fixed = new Font(display, "Monospace", system.getFontData()[0].getHeight(), SWT.NORMAL);
			display.disposeExec(fixed::dispose);
			fonts = new Fonts(system, fixed, getTheme().getHeading());
		}
		return fonts;
	}

	@NotNull
	public static Theme getTheme() {
		Checks.assertUiThread();
		if (theme == null) {
			theme = new Theme(Display.getCurrent());
		}
		return theme;
	}

	/**
	 * Takes the system's colors and fonts anew, for windows made from now on.
	 */
	public static void refresh() {
		Checks.assertUiThread();
		theme = null;
		fonts = null;
		instance = null;
	}

	/**
	 * Puts the text on the system clipboard, and the HTML form of it when given.
	 */
	public static void copy(@NotNull String text, @Nullable String html) {
		final org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(Display.getCurrent());
		try {
			if (html != null) {
				clipboard.setContents(new Object[] {text, html},
						new org.eclipse.swt.dnd.Transfer[] {org.eclipse.swt.dnd.TextTransfer.getInstance(), org.eclipse.swt.dnd.HTMLTransfer.getInstance()});
			}
			else {
				clipboard.setContents(new Object[] {text}, new org.eclipse.swt.dnd.Transfer[] {org.eclipse.swt.dnd.TextTransfer.getInstance()});
			}
		}
		finally {
			clipboard.dispose();
		}
	}

	public static void beep() {
		Display.getDefault().beep();
	}
}
