/*
 * Builds an SWT push button from a ButtonAction: its text and enablement come from the action, a
 * click runs it, and a listener on the action re-reads isEnabled whenever it fires.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Creates push buttons that run a {@link ButtonAction}.
 */
public final class Buttons {

	private Buttons() {
	}

	@NotNull
	public static Button create(@NotNull ButtonAction action, @NotNull Composite parent) {
		final Button button = new Button(parent, SWT.PUSH);
		button.setText(action.getLabel());
		button.setEnabled(action.isEnabled());
		button.addListener(SWT.Selection, e -> action.run());
		action.addListener(() -> {
			// The action's listener can outlive the button, so a disposed button is skipped.
			if (!button.isDisposed()) {
				button.setEnabled(action.isEnabled());
			}
		});
		return button;
	}
}
