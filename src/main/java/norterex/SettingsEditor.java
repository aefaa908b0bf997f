package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Edits the model settings of one run (model, effort, and what else the backend knows).
 */
public interface SettingsEditor {

	void createControls(@NotNull Composite parent);

	void applyStyle(@NotNull Section section);

	@NotNull
	ModelSettings getSettings();

	void setSettings(@NotNull ModelSettings settings);

	void layoutControls(@NotNull SettingsPanelLayout layout);
}
