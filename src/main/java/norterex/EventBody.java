/*
 * A value holding the composer's text together with the model settings and agent type it was
 * written with. All three are set in the constructor and never change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The composer context to save.
 */
public final class EventBody {

	@NotNull
	private final String text;
	@NotNull
	private final ModelSettings settings;
	@NotNull
	private final AgentType type;

	public EventBody(@NotNull String text, @NotNull ModelSettings settings, @NotNull AgentType type) {
		this.text = text;
		this.settings = settings;
		this.type = type;
	}

	@NotNull
	public String getText() {
		return text;
	}

	@NotNull
	public ModelSettings getSettings() {
		return settings;
	}

	@NotNull
	public AgentType getType() {
		return type;
	}
}
