package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a button or menu item does, with its label: it runs only while enabled.
 */
public abstract class ButtonAction {

	@NotNull
	private String label;
	private boolean enabled = true;
	private boolean toggle;
	private boolean radio;
	private boolean selected;
	@Nullable private Image image;
	@Nullable private String toolTip;
	private int keyStroke;
	private final List<Runnable> listeners = new ArrayList<>();

	protected ButtonAction() {
		this("");
	}

	protected ButtonAction(@NotNull String label) {
		this.label = label;
	}

	@NotNull
	public static ButtonAction create(@NotNull String label, @NotNull Runnable body) {
		return new ButtonAction(label) {
			@Override
			protected void execute() {
				body.run();
			}
		};
	}

	@NotNull
	public String getLabel() {
		return label;
	}

	public void setLabel(@NotNull String label) {
		this.label = label;
		listeners.forEach(Runnable::run);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		listeners.forEach(Runnable::run);
	}

	/**
	 * @param listener runs when the enablement, label, image or tooltip is set
	 */
	public void addListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(@NotNull Runnable listener) {
		listeners.remove(listener);
	}

	/**
	 * Takes the enablement from {@link #isTargetEnabled()}.
	 */
	public void updateEnabled() {
		setEnabled(isTargetEnabled());
	}

	protected boolean isTargetEnabled() {
		return enabled;
	}

	/**
	 * @return whether a menu shows this action as a check item ({@link #isRadio()}: a radio item)
	 */
	public boolean isToggle() {
		return toggle;
	}

	protected void setToggle(boolean toggle) {
		this.toggle = toggle;
	}

	public boolean isRadio() {
		return radio;
	}

	protected void setRadio(boolean radio) {
		this.radio = radio;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Nullable
	public Image getImage() {
		return image;
	}

	protected void setImage(@Nullable Image image) {
		this.image = image;
		listeners.forEach(Runnable::run);
	}

	@Nullable
	public String getToolTip() {
		return toolTip;
	}

	protected void setToolTip(@Nullable String toolTip) {
		this.toolTip = toolTip;
		listeners.forEach(Runnable::run);
	}

	/**
	 * @return the key stroke that runs the action ({@link KeyStrokes#create}), or 0
	 */
	public int getKeyStroke() {
		return keyStroke;
	}

	public void setKeyStroke(int keyStroke) {
		this.keyStroke = keyStroke;
	}

	public void run() {
		if (isEnabled()) {
			execute();
		}
	}

	protected abstract void execute();
}
