package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled one-line text field, read-only until {@link #setEditable()}. Its change listeners hear
 * every change but the one of {@link #setInitialText}, which shows a loaded value.
 */
public final class TextField implements Editor {

	private final Label label;
	private final Text text;
	private boolean loading;

	public TextField(@NotNull String label, @NotNull Composite parent) {
		this.label = new Label(parent, SWT.NONE);
		this.label.setText(label + ":");
		text = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
	}

	public void setEditable() {
		text.setEditable(true);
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
		return NullableStrings.nullIfEmpty(text.getText().trim());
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
		text.setText(value == null ? "" : value);
	}

	public void addTo(@NotNull Section section) {
		section.add(text);
	}

	@NotNull
	Label getLabel() {
		return label;
	}

	@NotNull
	Text getControl() {
		return text;
	}
}
