package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action shown as a button or menu item.
 */
abstract class ButtonAction {

	private final String label;
	private boolean enabled = true;

	ButtonAction(@NotNull String label) {
		this.label = label;
	}

	@NotNull
	String getLabel() {
		return label;
	}

	boolean isEnabled() {
		return enabled;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	abstract void perform();
}
