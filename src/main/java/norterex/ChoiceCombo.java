/*
 * Keeps a read-only SWT combo and a list of values in step: addItem appends text and value at the
 * same index, so a selection index maps straight to its value.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A read-only combo box whose items stand for values.
 */
public final class ChoiceCombo extends LabeledField {

	@Nullable
	private final Label label;
	@NotNull
	private final Combo combo;
	private final List<Object> values = new ArrayList<>();

	public ChoiceCombo(@Nullable String label, @NotNull Composite parent) {
		this.label = createLabel(label, parent);
		combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
	}

	public void addItem(@NotNull String text, @NotNull Object value) {
		combo.add(text);
		values.add(value);
	}

	public void select(@NotNull Object value) {
		// indexOf compares with equals and takes the first match; a value never added gives -1,
		// which Combo.select ignores as out of range.
		combo.select(values.indexOf(value));
	}

	@Nullable
	public Object getSelected() {
		final int index = combo.getSelectionIndex();
		// With nothing selected the index is -1, so null is returned.
		return index >= 0 ? values.get(index) : null;
	}

	@Nullable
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
