/*
 * Builds a notification as a child shell of the window and shows it. open first disposes any
 * sibling shell tagged with the same kind, then stacks the icon, subtitle, message, styled text,
 * action row and hint in a two-column grid. It then sizes and places the shell and calls onShown.
 * Subclasses fill the text and actions through createContent. Action buttons route their ids to
 * performAction, where the dismiss id hides the popup. The shell field holds the last opened
 * popup, so setVisible has no effect before open.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notification shown over the window's top right corner: a heading, text with actions, and a hint.
 * Closing it (when dismissible) hides it.
 */
public abstract class NotificationPrompt {

	static final String DISMISS = "dismiss";

	@NotNull
	private final String title;
	@NotNull
	private final String subtitle;
	@NotNull
	private final String message;
	@NotNull
	private final String hint;
	@NotNull
	private final NotificationKind kind;
	@NotNull
	private final NotificationLevel level;
	private final boolean dismissible;
	@NotNull
	private final NotificationStyle style;
	@Nullable
	private Shell shell;

	protected NotificationPrompt(@NotNull String title, @NotNull String subtitle, @NotNull String message, @NotNull String hint,
	                             @NotNull NotificationKind kind, @NotNull NotificationLevel level, boolean dismissible,
	                             @NotNull NotificationStyle style) {
		this.title = title;
		this.subtitle = subtitle;
		this.message = message;
		this.hint = hint;
		this.kind = kind;
		this.level = level;
		this.dismissible = dismissible;
		this.style = style;
	}

	public abstract void createContent(@NotNull StyledTextBuilder text, @NotNull NotificationActions actions);

	public void performAction(@NotNull String actionId) {
		// Only the dismiss id has an effect here; any other id does nothing unless a subclass
		// overrides this method.
		if (actionId.equals(DISMISS)) {
			setVisible(false);
		}
	}

	public void onShown() {
	}

	public void setVisible(boolean visible) {
		if (shell != null && !shell.isDisposed()) {
			if (visible) {
				shell.setVisible(true);
			}
			else {
				// Hiding disposes the shell rather than just making it invisible, so showing the
				// notification again needs a new open.
				shell.dispose();
			}
		}
	}

	/**
	 * Shows the notification over the window, replacing one of the same kind.
	 */
	@NotNull
	Shell open(@NotNull Shell window) {
		// Each popup carries its kind as data, set below, so this loop keeps at most one popup of
		// each kind open over the window.
		for (Shell other : window.getShells()) {
			if (other.getData() == kind) {
				other.dispose();
			}
		}
		final Shell popup = new Shell(window, (dismissible ? SWT.CLOSE : SWT.NONE) | SWT.TITLE | SWT.TOOL | SWT.RESIZE);
		shell = popup;
		popup.setData(kind);
		popup.setText(title);
		popup.setLayout(new GridLayout(2, false));
		final Label icon = new Label(popup, SWT.NONE);
		icon.setImage(popup.getDisplay().getSystemImage(level.icon));
		// The icon sits in the first column and spans four rows, beside the labels and texts
		// stacked in the second column.
		icon.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 4));
		addLabel(popup, subtitle, true);
		addLabel(popup, message, false);
		final StyledText text = new StyledText(popup, SWT.WRAP | SWT.READ_ONLY);
		text.setCaret(null);
		text.setBackground(popup.getBackground());
		final GridData textData = new GridData(SWT.FILL, SWT.TOP, true, false);
		textData.widthHint = 420;
		text.setLayoutData(textData);
		final StyledTextBuilder builder = new StyledTextBuilder();
		// createContent must fill the builder before applyTo copies it into the text. The action
		// bar is created here, so its row falls between the text and the hint.
		createContent(builder, new NotificationActions(popup, this::performAction));
		builder.applyTo(text);
		addLabel(popup, hint, false);
		final Point size = popup.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		final Rectangle area = window.getBounds();
		// With POPUP, x is placed 20 pixels left of the window's right edge, but never left of the
		// window's x; for example, a window at x 0 and 1000 wide with a popup 460 wide gives 520.
		// Every style is placed 60 pixels below the window's top.
		popup.setBounds(style == NotificationStyle.POPUP ? area.x + Math.max(0, area.width - size.x - 20) : area.x, area.y + 60, size.x, size.y);
		popup.open();
		onShown();
		return popup;
	}

	private static void addLabel(@NotNull Shell popup, @NotNull String text, boolean bold) {
		// An empty string adds no label, so that grid row is left out instead of becoming a blank
		// line.
		if (text.isEmpty()) {
			return;
		}
		final Label label = new Label(popup, SWT.WRAP);
		label.setText(text);
		if (bold) {
			label.setFont(UiServices.getTheme().getHeading());
		}
	}
}
