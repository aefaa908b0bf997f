package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the plain controls that panels are built from.
 */
public final class Layouts {

	private Layouts() {
	}

	/**
	 * @return a new composite whose children fill it
	 */
	@NotNull
	public static Composite createComposite(@NotNull Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		return composite;
	}

	/**
	 * Sets up a multi-line text: tab width, and scroll bars only when the text needs them.
	 */
	public static void configureText(@NotNull StyledText text, boolean readOnly) {
		text.setEditable(!readOnly);
		text.setTabs(4);
		text.setAlwaysShowScrollBars(false);
	}

	/**
	 * @return a multi-line text set up by {@link #configureText}, read-only with {@link SWT#READ_ONLY}
	 */
	@NotNull
	public static StyledText create(@NotNull Composite parent, int style) {
		final StyledText text = new StyledText(parent, style | SWT.MULTI);
		configureText(text, (style & SWT.READ_ONLY) != 0);
		return text;
	}

	@NotNull
	public static Button createButton(boolean toggle, @NotNull Composite parent) {
		return new Button(parent, toggle ? SWT.TOGGLE : SWT.PUSH);
	}

	/**
	 * Sets the size the control asks for in a grid layout.
	 */
	public static void setPreferredSize(@NotNull Control control, @NotNull Point size) {
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		((GridData)control.getLayoutData()).widthHint = size.x;
		((GridData)control.getLayoutData()).heightHint = size.y;
	}

	@NotNull
	public static Point computePreferredSize(@NotNull Shell shell) {
		return shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	}

	@NotNull
	public static Link createLink(@NotNull String text, @NotNull Listener onSelect, @NotNull Composite parent) {
		final Link link = new Link(parent, SWT.NONE);
		link.setText(text);
		link.addListener(SWT.Selection, onSelect);
		return link;
	}
}
