package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a button does, with its label.
 */
public abstract class ButtonAction {

	@NotNull
	private final String label;

	protected ButtonAction(@NotNull String label) {
		this.label = label;
	}

	@NotNull
	public String getLabel() {
		return label;
	}

	protected abstract void execute();
}
