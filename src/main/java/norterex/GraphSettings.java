package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings the graph is painted with: the display's scaling and the branch colours.
 */
public final class GraphSettings {
	private final int deviceZoom;
	@NotNull private final NodeColorSet nodeColors;

	/**
	 * @param deviceZoom the display's scaling in percent, e.g. from {@code Display.getDeviceZoom()}
	 */
	public GraphSettings(int deviceZoom, @NotNull NodeColorSet nodeColors) {
		this.deviceZoom = deviceZoom;
		this.nodeColors = nodeColors;
	}

	public int getDeviceZoom() {
		return deviceZoom;
	}

	@NotNull
	public NodeColorSet getNodeColors() {
		return nodeColors;
	}
}
