package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An editable combo box: one of the choices or any text.
 */
public final class ComboTextField extends LabeledField {

	@NotNull
	private final Label label;
	@NotNull
	private final Combo combo;
	private final List<Consumer<ComboTextField>> changeListeners = new ArrayList<>();
	private boolean settingValue;

	public ComboTextField(@NotNull String label, @NotNull Composite parent) {
		this.label = Checks.notNull(createLabel(label, parent));
		combo = new Combo(parent, SWT.DROP_DOWN);
	}

	/**
	 * @param chars the width to ask for, in characters, whatever the choices are
	 */
	public void setMinWidth(int chars) {
		combo.setData(SettingsPanelLayout.WIDTH, chars * FontMetrics.charWidth(combo) + combo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
	}

	public void setVisibleItemCount(int count) {
		combo.setVisibleItemCount(count);
	}

	public void setChoices(@NotNull List<?> choices, @Nullable String value) {
		settingValue = true;
		combo.removeAll();
		settingValue = false;
		for (Object choice : choices) {
			combo.add(String.valueOf(choice));
		}
		setValue(value);
	}

	/**
	 * @param value the text; {@code null} clears the field
	 */
	public void setValue(@Nullable String value) {
		settingValue = true;
		try {
			combo.setText(value != null ? value : "");
		}
		finally {
			settingValue = false;
		}
	}

	/**
	 * @return the text, or {@code null} when it is blank
	 */
	@Nullable
	public String getText() {
		return NullableStrings.normalize(combo.getText());
	}

	@NotNull
	public Control getControl() {
		return combo;
	}

	/**
	 * Tells the change listeners about every edit and choice of the user.
	 */
	public void trackModifications() {
		combo.addListener(SWT.Modify, e -> {
			if (!settingValue) {
				changeListeners.forEach(listener -> listener.accept(this));
			}
		});
	}

	public void addChangeListener(@NotNull Consumer<ComboTextField> listener) {
		changeListeners.add(listener);
	}

	@NotNull
	@Override
	Label getLabel() {
		return label;
	}

	@NotNull
	@Override
	List<Control> getInputs() {
		return List.of(combo);
	}
}
