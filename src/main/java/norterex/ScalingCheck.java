package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the display is scaled up, for lines that are drawn strong on high-DPI displays.
 */
public final class ScalingCheck {
	private final GraphSettings settings;

	public ScalingCheck(@NotNull GraphSettings settings) {
		this.settings = settings;
	}

	/** Whether the display is scaled by at least twice. */
	public boolean isActive() {
		return isScaledAtLeast(2, settings);
	}

	public static boolean isScaledAtLeast(int factor, @NotNull GraphSettings settings) {
		return settings.getDeviceZoom() >= factor * 100;
	}
}
