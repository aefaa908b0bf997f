package norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps UI state in settings.properties of the settings folder (.norterex in the user's home):
 * the sizes of split panes. The state is saved when a registered control is disposed.
 */
final class ViewStateStore {

	private final Path file;
	private final Properties properties = new Properties();
	private final Map<String, SashForm> splits = new LinkedHashMap<>();

	ViewStateStore() {
		file = Path.of(System.getProperty("user.home"), ".norterex", "settings.properties");
		if (Files.exists(file)) {
			try (Reader reader = Files.newBufferedReader(file)) {
				properties.load(reader);
			}
			catch (IOException e) {
				Resources.getLogger("sc.viewstate").warn("Could not read " + file + ": " + e.getMessage());
			}
		}
	}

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
			weight = Math.clamp(Integer.parseInt(properties.getProperty(key, String.valueOf(defaultWeight))), 0, 1000);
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
				properties.setProperty(key, String.valueOf(1000L * weights[weights.length - 1] / Math.max(1, java.util.Arrays.stream(weights).sum())));
			}
		});
		try {
			Files.createDirectories(file.getParent());
			try (Writer writer = Files.newBufferedWriter(file)) {
				properties.store(writer, "NorteRex UI state");
			}
		}
		catch (IOException e) {
			Resources.getLogger("sc.viewstate").warn("Could not write " + file + ": " + e.getMessage());
		}
	}
}
