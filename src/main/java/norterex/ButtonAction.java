package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action behind a button or menu item: it runs only while enabled.
 */
public abstract class ButtonAction {

	private final String name;
	private boolean enabled = true;
	@Nullable private Image image;
	@Nullable private String toolTip;

	protected ButtonAction() {
		this("");
	}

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
