package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A settings field: an optional label and the controls that take the value.
 */
public abstract class LabeledField {

	@Nullable
	abstract Label getLabel();

	/**
	 * @return the input controls, the main one first
	 */
	@NotNull
	abstract List<Control> getInputs();

	public void bindTo(@NotNull Section section) {
		final Label label = getLabel();
		if (label != null) {
			section.add(label);
		}
		getInputs().forEach(section::add);
	}

	public void setEnabled(boolean enabled) {
		final Label label = getLabel();
		if (label != null) {
			label.setEnabled(enabled);
		}
		getInputs().forEach(control -> control.setEnabled(enabled));
	}

	@Nullable
	static Label createLabel(@Nullable String text, @NotNull org.eclipse.swt.widgets.Composite parent) {
		if (text == null) {
			return null;
		}
		final Label label = new Label(parent, org.eclipse.swt.SWT.NONE);
		label.setText(text + ":");
		return label;
	}
}
