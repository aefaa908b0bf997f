package norterex;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The path of an executable, typed or chosen with a file chooser; a bare name is looked up on PATH.
 */
public final class ExecutablePathField extends LabeledField {

	@NotNull
	private final TextField text;
	@NotNull
	private final Button browseButton;

	private ExecutablePathField(@NotNull String label, @NotNull FileChooserSpec chooser, @NotNull ParentWindow window, @NotNull Composite parent) {
		text = TextField.create(label, parent);
		text.setEditable();
		browseButton = new Button(parent, SWT.PUSH);
		browseButton.setText("...");
		browseButton.addListener(SWT.Selection, e -> {
			final String chosen = chooser.choose(window.getShell(), getPath(false));
			if (chosen != null) {
				text.setText(chosen);
			}
		});
	}

	@NotNull
	public static ExecutablePathField create(@NotNull String label, @NotNull FileChooserSpec chooser, @NotNull ParentWindow window,
	                                         @NotNull Composite parent) {
		return new ExecutablePathField(label, chooser, window, parent);
	}

	@NotNull
	public TextField getControl() {
		return text;
	}

	public void setPath(@Nullable Path path) {
		text.setText(path != null ? path.toString() : "");
	}

	/**
	 * @return the text, or {@code null} when it is blank
	 */
	@Nullable
	public String getText() {
		return NullableStrings.normalize(text.getText());
	}

	/**
	 * @param mustExist whether only an existing file counts
	 * @return the path; a bare command name resolved on PATH; {@code null} when there is none or it is no valid path
	 */
	@Nullable
	public Path getPath(boolean mustExist) {
		final String value = getText();
		if (value == null) {
			return null;
		}
		final Path path;
		try {
			path = Path.of(value);
		}
		catch (InvalidPathException e) {
			return null;
		}
		if (path.isAbsolute() || path.getParent() != null) {
			return !mustExist || Files.isRegularFile(path) ? path : null;
		}
		for (Path candidate : new PathResolver(System.getenv(), PathResolver.currentOs(), null).searchPath(value)) {
			if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) {
				return candidate;
			}
		}
		return null;
	}

	@Nullable
	@Override
	Label getLabel() {
		return text.getLabel();
	}

	@NotNull
	@Override
	List<Control> getInputs() {
		final List<Control> inputs = new ArrayList<>(text.getInputs());
		inputs.add(browseButton);
		return inputs;
	}
}
