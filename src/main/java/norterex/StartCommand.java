package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Starts a turn of a conversation: a new run from the composer, or a resumed one.
 */
public final class StartCommand implements InputEffect {

	@NotNull
	private final String prompt;
	@NotNull
	private final ModelSettings model;
	@NotNull
	private final LaunchMode mode;
	@NotNull
	private final String sessionId;
	private final long turnId;

	public StartCommand(@NotNull String prompt, @NotNull ModelSettings model, @NotNull LaunchMode mode, @NotNull String sessionId, long turnId) {
		this.prompt = prompt;
		this.model = model;
		this.mode = mode;
		this.sessionId = sessionId;
		this.turnId = turnId;
	}

	@NotNull
	public String getPrompt() {
		return prompt;
	}

	@NotNull
	public ModelSettings getModel() {
		return model;
	}

	@NotNull
	public LaunchMode getMode() {
		return mode;
	}

	/**
	 * @return the conversation the turn belongs to; empty for a new one
	 */
	@NotNull
	public String getSessionId() {
		return sessionId;
	}

	public long getTurnId() {
		return turnId;
	}
}
