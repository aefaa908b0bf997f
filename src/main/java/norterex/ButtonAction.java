package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a button or menu item does, with its label: it runs only while enabled.
 */
public abstract class ButtonAction {

	@NotNull
	private final String label;
	private boolean enabled = true;

	protected ButtonAction(@NotNull String label) {
		this.label = label;
	}

	@NotNull
	public String getLabel() {
		return label;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void run() {
		if (isEnabled()) {
			execute();
		}
	}

	protected abstract void execute();
}
