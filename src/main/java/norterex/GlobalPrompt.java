package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A prompt kept for all repositories of an agent, with the model settings to run it with.
 */
public final class GlobalPrompt {

	@NotNull
	private final String prompt;
	@NotNull
	private final ModelSettings settings;

	public GlobalPrompt(@NotNull String prompt, @NotNull ModelSettings settings) {
		this.prompt = prompt;
		this.settings = settings;
	}

	@NotNull
	public String getPrompt() {
		return prompt;
	}

	@NotNull
	public ModelSettings getSettings() {
		return settings;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GlobalPrompt other && prompt.equals(other.prompt) && settings.equals(other.settings);
	}

	@Override
	public int hashCode() {
		return prompt.hashCode() * 31 + settings.hashCode();
	}
}
