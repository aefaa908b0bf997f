/*
 * Runs Codex detection off the UI thread. Construction disables the auto-configure button, so it
 * must happen on the UI thread. run() posts the result, or the IOException, back to the panel on
 * the display thread and re-enables the button first.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Looks for Codex off the UI thread and hands the outcome to the settings page.
 */
final class AutoDetectTask implements Runnable {

	private static final ActionLog LOG = Resources.getLogger("norterex.agent.detection");

	@NotNull
	private final CodexSettingsPanel owner;
	@NotNull
	private final Display display;

	AutoDetectTask(@NotNull CodexSettingsPanel owner) {
		this.owner = owner;
		this.display = owner.autoConfigureButton.getDisplay();
		owner.autoConfigureButton.setEnabled(false);
	}

	@Override
	public void run() {
		try {
			// The checker callback only logs each candidate and accepts it.
			final CodexDetectionResult result = CodexDetector.detectCodexWith((candidate, args) -> {
				LOG.debug("checking " + candidate + " " + args);
				return true;
			});
			onUiThread(() -> owner.applyConfigWithConfirm(result));
		}
		catch (IOException e) {
			onUiThread(() -> owner.reportAutoDetectFailure(e));
		}
	}

	private void onUiThread(@NotNull Runnable action) {
		display.asyncExec(() -> {
			final Button button = owner.autoConfigureButton;
			// If the panel was closed during detection, the button is disposed and the outcome is
			// dropped.
			if (button.isDisposed()) {
				return;
			}
			button.setEnabled(true);
			action.run();
		});
	}
}
