package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a button or menu item does, with its label: it runs only while enabled.
 */
public abstract class ButtonAction {

	@NotNull
	private final String label;
	private boolean enabled = true;
	@Nullable private Image image;
	@Nullable private String toolTip;

	protected ButtonAction() {
		this("");
	}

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

	@Nullable
	public Image getImage() {
		return image;
	}

	protected void setImage(@Nullable Image image) {
		this.image = image;
	}

	@Nullable
	public String getToolTip() {
		return toolTip;
	}

	protected void setToolTip(@Nullable String toolTip) {
		this.toolTip = toolTip;
	}

	public void run() {
		if (isEnabled()) {
			execute();
		}
	}

	protected abstract void execute();
}
