package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action behind a button or menu item: it runs only while enabled.
 */
public abstract class ButtonAction {

	private final String name;
	private boolean enabled = true;

	protected ButtonAction(@NotNull String name) {
		this.name = name;
	}

	@NotNull
	public String getName() {
		return name;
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
