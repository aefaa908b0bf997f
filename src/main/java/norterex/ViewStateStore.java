package norterex;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps UI state in the {@link Settings} (settings.properties of the settings folder):
 * the sizes of split panes. The state is saved when a registered control is disposed.
 */
final class ViewStateStore {

	private final Settings settings = Settings.inUserHome();
	private final Map<String, SashForm> splits = new LinkedHashMap<>();

	/**
	 * Saves the state when the control is disposed.
	 */
	void addControl(@NotNull Control control) {
		control.addListener(SWT.Dispose, event -> save());
	}

	/**
	 * Restores the split's sizes: its last part gets the stored weight (per mille of the split),
	 * else the default.
	 */
	void addSplit(@NotNull Control split, int defaultWeight, @NotNull String key) {
		final SashForm sash = (SashForm)split;
		int weight = defaultWeight;
		try {
			final String stored = settings.get(key);
			weight = Math.clamp(stored != null ? Integer.parseInt(stored) : defaultWeight, 0, 1000);
		}
		catch (NumberFormatException ignored) {
		}
		final int[] weights = new int[sash.getChildren().length];
		weights[weights.length - 1] = weight;
		weights[0] = 1000 - weight;
		sash.setWeights(weights);
		splits.put(key, sash);
	}

	void save() {
		splits.forEach((key, sash) -> {
			if (!sash.isDisposed()) {
				final int[] weights = sash.getWeights();
				try {
					settings.put(key, String.valueOf(1000L * weights[weights.length - 1] / Math.max(1, java.util.Arrays.stream(weights).sum())));
				}
				catch (IOException e) {
					Resources.getLogger("sc.viewstate").warn("Could not store " + key + ": " + e.getMessage());
				}
			}
		});
	}
}
