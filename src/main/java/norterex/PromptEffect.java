package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives a text back to the composer's editor (steering text that could not be sent).
 */
public final class PromptEffect implements InputEffect {

	@NotNull
	private final String text;

	public PromptEffect(@NotNull String text) {
		this.text = text;
	}

	@NotNull
	public String getText() {
		return text;
	}
}
