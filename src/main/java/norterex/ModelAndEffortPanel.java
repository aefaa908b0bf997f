/*
 * Editor for an agent's model and reasoning effort as two editable combos, reporting every edit
 * through the onChange callback. createControls must run first, because applyStyle, getSettings,
 * setSettings and layoutControls all use the combos it creates.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class ModelAndEffortPanel implements SettingsEditor
{
	@NotNull
	private final AgentConfig config;
	@NotNull
	private final Runnable onChange;
	private ComboTextField modelCombo;
	private ComboTextField effortCombo;

	ModelAndEffortPanel(@NotNull AgentConfig config, @NotNull Runnable onChange)
	{
		this.config = config;
		this.onChange = onChange;
	}

	@Override
	public void createControls(@NotNull Composite parent)
	{
		modelCombo = new ComboTextField("Model", parent);
		modelCombo.setVisibleItemCount(20);
		// Offers the config's model choices and preselects the resolved model.
		modelCombo.setChoices(config.getModelChoices(), config.getResolvedModel());
		addComboListener(modelCombo);

		effortCombo = new ComboTextField("Reasoning Effort", parent);
		effortCombo.setChoices(config.getReasoningEfforts(), config.getResolvedReasoningEffort());
		addComboListener(effortCombo);
	}

	@Override
	public void applyStyle(@NotNull Section section)
	{
		modelCombo.bindTo(section);
		effortCombo.bindTo(section);
	}

	@NotNull
	@Override
	public ModelSettings getSettings()
	{
		// Reads the raw combo text, so a typed value outside the choices is passed on unchanged.
		// The two trailing fields stay null.
		return new ModelSettings(modelCombo.getText(), effortCombo.getText(), null, null);
	}

	@Override
	public void setSettings(@NotNull ModelSettings settings)
	{
		// A null model or effort in the given settings falls back to the config's resolved value
		// rather than clearing the combo.
		modelCombo.setChoices(config.getModelChoices(), settings.getModel() != null ? settings.getModel() : config.getResolvedModel());
		effortCombo.setChoices(config.getReasoningEfforts(), settings.getReasoningEffort() != null ? settings.getReasoningEffort() : config.getResolvedReasoningEffort());
	}

	@Override
	public void layoutControls(@NotNull SettingsPanelLayout layout)
	{
		// Each combo spans every column of the layout.
		layout.addField(modelCombo, layout.getColumnCount(), 0);
		layout.addSeparator();
		layout.addField(effortCombo, layout.getColumnCount(), 0);
	}

	private void addComboListener(@NotNull ComboTextField combo)
	{
		// Modification tracking is switched on before the listener is added, so each later edit
		// runs onChange.
		combo.trackModifications();
		combo.addChangeListener(changed -> onChange.run());
	}
}
