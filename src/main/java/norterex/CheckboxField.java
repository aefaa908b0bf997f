package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A check box with its label.
 */
public final class CheckboxField {

	private final Button button;

	public CheckboxField(@NotNull String label, @NotNull Composite parent) {
		button = new Button(parent, SWT.CHECK);
		button.setText(label);
	}

	public void setSelected(boolean selected) {
		button.setSelection(selected);
	}

	public boolean isSelected() {
		return button.getSelection();
	}

	public void addTo(@NotNull Section section) {
		section.add(button);
	}

	@NotNull
	Button getControl() {
		return button;
	}
}
