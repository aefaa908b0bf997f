package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The prompt, settings and launch mode of one turn, and where it starts from.
 */
public final class TurnOptions {

	@NotNull
	private final String prompt;
	@NotNull
	private final ModelSettings model;
	@NotNull
	private final LaunchMode mode;
	private final boolean register;
	@NotNull
	private final TurnSource source;

	/**
	 * @param register whether the run is announced to the program's event bus
	 */
	public TurnOptions(@NotNull String prompt, @NotNull ModelSettings model, @NotNull LaunchMode mode, boolean register, @NotNull TurnSource source) {
		this.prompt = prompt;
		this.model = model;
		this.mode = mode;
		this.register = register;
		this.source = source;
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

	public boolean isRegister() {
		return register;
	}

	@NotNull
	public TurnSource getSource() {
		return source;
	}
}
