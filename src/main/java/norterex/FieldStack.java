/*
 * Builds a five-column settings grid: a natural label column, a gap, a fill column for inputs, a
 * gap and a natural button column. Each add appends a row, the gap methods insert spacing, and
 * build installs the layout on the parent when it has none.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Stacks fields (label, input, button) and controls in rows with aligned labels.
 */
public final class FieldStack {

	/**
	 * Columns are 0 label, 1 gap, 2 input, 3 gap, 4 button; the spans below count from these
	 * indexes.
	 */
	private static final int COLUMNS = 5;

	@NotNull
	private final Composite parent;
	@NotNull
	private final SettingsPanelLayout layout;

	private FieldStack(@NotNull Composite parent) {
		this.parent = parent;
		layout = new SettingsPanelLayout(parent);
		layout.addNaturalColumn();
		layout.addGapColumn();
		layout.addFillColumn();
		layout.addGapColumn();
		layout.addNaturalColumn();
	}

	@NotNull
	public static FieldStack create(@NotNull Composite parent) {
		return new FieldStack(parent);
	}

	@NotNull
	public FieldStack add(@NotNull LabeledField field) {
		final int row = layout.addRow();
		final Label label = field.getLabel();
		final List<Control> inputs = field.getInputs();
		// A field without a label starts in column 0, so its input also takes the label's place.
		final int start = label != null ? 2 : 0;
		if (label != null) {
			layout.place(label, row, 0);
		}
		if (inputs.size() > 1) {
			// The first input reaches up to column 2: with a label, span 1 from column 2; without
			// one, span 3 from column 0. Column 4 stays free for the second input, and inputs
			// after the second are not placed.
			layout.place(inputs.get(0), row, start, 1, 3 - start);
			layout.place(inputs.get(1), row, 4);
		}
		else {
			// A single input runs to the last column: span 3 from column 2, or span 5 from column
			// 0. The field must return at least one input.
			layout.place(inputs.getFirst(), row, start, 1, COLUMNS - start);
		}
		return this;
	}

	@NotNull
	public FieldStack add(@NotNull Control control) {
		layout.place(control, layout.addRow(), 0, 1, COLUMNS);
		return this;
	}

	@NotNull
	public FieldStack addGap() {
		layout.addSmallGap();
		return this;
	}

	@NotNull
	public FieldStack addLargeGap() {
		layout.addSectionGap();
		return this;
	}

	/**
	 * @return the stack's layout; it lays out the parent when the parent has no layout yet
	 */
	@NotNull
	public SettingsPanelLayout build() {
		// An existing layout is left in place; the caller then gets this layout back to attach it
		// elsewhere.
		if (parent.getLayout() == null) {
			parent.setLayout(layout);
		}
		return layout;
	}
}
