package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings can't be saved because of the value of an editor: the message tells why, the hint what
 * to do; the key names the message dialog.
 */
public class SettingsException extends Exception {

	private final Editor editor;
	private final String key;
	private final String hint;

	public SettingsException(@NotNull Editor editor, @NotNull String key, @NotNull String message, @NotNull String hint) {
		super(message);
		this.editor = editor;
		this.key = key;
		this.hint = hint;
	}

	@NotNull
	public Editor getEditor() {
		return editor;
	}

	@NotNull
	public String getKey() {
		return key;
	}

	@NotNull
	public String getHint() {
		return hint;
	}
}
