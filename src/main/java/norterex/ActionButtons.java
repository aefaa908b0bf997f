package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class ActionButtons {

	private ActionButtons() {
	}

	@NotNull
	public static Button createButton(@NotNull ButtonAction action, @NotNull Composite parent) {
		final Button button = new Button(parent, SWT.PUSH);
		button.setText(action.getLabel());
		button.addListener(SWT.Selection, e -> action.execute());
		return button;
	}
}
