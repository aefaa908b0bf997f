package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled one-line text field, read-only until {@link #setEditable()}. Its change listeners hear
 * every change but the one of {@link #setInitialText}, which shows a loaded value.
 */
public final class TextField extends LabeledField implements Editor {

	@Nullable
	private final Label label;
	@NotNull
	private final Text text;
	private boolean loading;

	private TextField(@Nullable String label, @NotNull Composite parent) {
		this.label = createLabel(label, parent);
		text = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		setVisibleLength(25);
	}

	@NotNull
	public static TextField create(@Nullable String label, @NotNull Composite parent) {
		return new TextField(label, parent);
	}

	public void setEditable() {
		text.setEditable(true);
	}

	/**
	 * @param chars the width to show, in characters
	 */
	public void setVisibleLength(int chars) {
		text.setData(SettingsPanelLayout.WIDTH, chars * FontMetrics.charWidth(text));
	}

	@Override
	public void onChange(@NotNull Consumer<Editor> listener) {
		text.addListener(SWT.Modify, e -> {
			if (!loading) {
				listener.accept(this);
			}
		});
	}

	@Override
	public void setFocus() {
		text.setFocus();
	}

	public boolean isEmpty() {
		return text.getText().isEmpty();
	}

	@NotNull
	public String getText() {
		return text.getText();
	}

	/**
	 * @return the trimmed text, {@code null} when it is empty
	 */
	@Nullable
	public String getValue() {
		return NullableStrings.emptyToNull(text.getText().trim());
	}

	public void setInitialText(@Nullable String value) {
		loading = true;
		try {
			setText(value);
		}
		finally {
			loading = false;
		}
	}

	public void setText(@Nullable String value) {
		text.setText(value != null ? value : "");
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
	Text getControl() {
		return text;
	}

	@NotNull
	@Override
	List<Control> getInputs() {
		return List.of(text);
	}
}
