/*
 * Holds three final fields that the constructor sets once; each getter returns its field as
 * stored, with no copy or check, so the references never change after construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A saved composer text with its model settings and agent.
 */
public final class ResolvedContext {

	@NotNull
	private final String text;
	@NotNull
	private final ModelSettings settings;
	@NotNull
	private final AgentType type;

	public ResolvedContext(@NotNull String text, @NotNull ModelSettings settings, @NotNull AgentType type) {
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
