package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextField extends LabeledField {

	@Nullable
	private final Label label;
	@NotNull
	private final Text text;

	private TextField(@Nullable String label, @NotNull Composite parent) {
		this.label = createLabel(label, parent);
		text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		setVisibleLength(25);
	}

	@NotNull
	public static TextField create(@Nullable String label, @NotNull Composite parent) {
		return new TextField(label, parent);
	}

	/**
	 * @param chars the width to show, in characters
	 */
	public void setVisibleLength(int chars) {
		text.setData(SettingsPanelLayout.WIDTH, chars * FontMetrics.averageCharWidth(text));
	}

	public void setText(@Nullable String value) {
		text.setText(value != null ? value : "");
	}

	@NotNull
	public String getText() {
		return text.getText();
	}

	void insert(@NotNull String value) {
		text.insert(value);
		text.setFocus();
	}

	@Nullable
	@Override
	Label getLabel() {
		return label;
	}

	@NotNull
	@Override
	List<Control> getInputs() {
		return List.of(text);
	}
}
