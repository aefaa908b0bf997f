package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A wrong value in a settings field; the dialog shows the message and focuses the field.
 */
public final class SettingsValidationException extends ViewException {

	@NotNull
	private final LabeledField field;
	@NotNull
	private final String key;

	public SettingsValidationException(@NotNull LabeledField field, @NotNull String key, @NotNull String message, @Nullable String details) {
		super(message, details);
		this.field = field;
		this.key = key;
	}

	@NotNull
	public LabeledField getField() {
		return field;
	}

	@NotNull
	public String getKey() {
		return key;
	}
}
