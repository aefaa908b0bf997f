/*
 * Two lane-layout limits, defaulting to 20 lanes and a 100-row gap, expanded into full
 * LayoutOptions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The limits of the lane layout.
 */
public record LayoutSettings(int maxLanes, int minRowGap) {
	public static final LayoutSettings DEFAULT = new LayoutSettings(20, 100);

	@NotNull
	public LayoutOptions toOptions() {
		return new LayoutOptions(1, maxLanes, 1, true, minRowGap);
	}
}
