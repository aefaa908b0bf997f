/*
 * Wraps an SWT check box as a labeled field whose text is on the button itself, so it has no
 * separate label and its only input is the button.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A check box with its label.
 */
public final class CheckboxField extends LabeledField {

	@NotNull
	private final Button button;

	public CheckboxField(@NotNull String label, @NotNull Composite parent) {
		button = new Button(parent, SWT.CHECK);
		button.setText(label);
	}

	public void setChecked(boolean checked) {
		button.setSelection(checked);
		// setSelection alone fires no event, so Selection is sent by hand and listeners added
		// through addListener also see programmatic changes.
		button.notifyListeners(SWT.Selection, null);
	}

	public boolean isChecked() {
		return button.getSelection();
	}

	@NotNull
	Button getControl() {
		return button;
	}

	void addListener(@NotNull Runnable listener) {
		button.addListener(SWT.Selection, e -> listener.run());
	}

	@Nullable
	@Override
	Label getLabel() {
		return null;
	}

	@NotNull
	@Override
	List<Control> getInputs() {
		return List.of(button);
	}
}
