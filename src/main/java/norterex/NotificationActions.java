/*
 * Builds a horizontal row of push buttons and vertical separators inside the notification's shell.
 * Each button stores its action id as widget data and passes that id to the performer when
 * selected; NotificationPrompt supplies its own performAction as the performer.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The row of action buttons of a notification.
 */
public final class NotificationActions {

	@NotNull
	private final Composite bar;
	@NotNull
	private final Consumer<String> performer;

	NotificationActions(@NotNull Composite parent, @NotNull Consumer<String> performer) {
		bar = new Composite(parent, SWT.NONE);
		bar.setLayout(new RowLayout(SWT.HORIZONTAL));
		this.performer = performer;
	}

	public void addAction(@NotNull String label, @NotNull String actionId) {
		final Button button = new Button(bar, SWT.PUSH);
		button.setText(label);
		button.setData(actionId);
		button.addListener(SWT.Selection, e -> performer.accept(actionId));
	}

	public void addSeparator() {
		final Label separator = new Label(bar, SWT.SEPARATOR | SWT.VERTICAL);
		// The separator takes the preferred height of the row's first control, so its height
		// follows the first button added before it.
		separator.setLayoutData(new RowData(SWT.DEFAULT, bar.getChildren()[0].computeSize(SWT.DEFAULT, SWT.DEFAULT).y));
	}
}
