/*
 * Holds the composer text and the model settings as an immutable value. withText and withSettings
 * return changed copies, and equals and hashCode cover both parts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The composer's text and model settings.
 */
public final class ApplyContext {

	/**
	 * Empty text, with all four settings unset.
	 */
	public static final ApplyContext EMPTY = new ApplyContext("", new ModelSettings(null, null, null, null));

	@NotNull
	private final String text;
	@NotNull
	private final ModelSettings settings;

	private ApplyContext(@NotNull String text, @NotNull ModelSettings settings) {
		this.text = text;
		this.settings = settings;
	}

	/**
	 * @return the text with the settings, where the agent's configured ones fill what is not set
	 */
	@NotNull
	public static ApplyContext of(@NotNull String text, @NotNull ModelSettings settings, @NotNull AgentConfig config) {
		// Each of the model, reasoning effort, service tier and context window is taken from
		// settings when it is non-null, and otherwise from the agent's resolved overrides. For
		// example, settings with only the model set keep that model and take the other three
		// values from the config.
		final ModelSettings defaults = config.getResolvedOverrides();
		return new ApplyContext(text, new ModelSettings(
				settings.getModel() != null ? settings.getModel() : defaults.getModel(),
				settings.getReasoningEffort() != null ? settings.getReasoningEffort() : defaults.getReasoningEffort(),
				settings.getServiceTier() != null ? settings.getServiceTier() : defaults.getServiceTier(),
				settings.getContextWindow() != null ? settings.getContextWindow() : defaults.getContextWindow()));
	}

	@NotNull
	public ApplyContext withText(@NotNull String newText) {
		return new ApplyContext(newText, settings);
	}

	@NotNull
	public ApplyContext withSettings(@NotNull ModelSettings newSettings) {
		return new ApplyContext(text, newSettings);
	}

	@NotNull
	public String getText() {
		return text;
	}

	@NotNull
	public ModelSettings getSettings() {
		return settings;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ApplyContext other && text.equals(other.text) && settings.equals(other.settings);
	}

	@Override
	public int hashCode() {
		// Combines both hashes with factor 31, which matches equals.
		return text.hashCode() * 31 + settings.hashCode();
	}
}
