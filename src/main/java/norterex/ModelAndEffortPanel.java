package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class ModelAndEffortPanel implements SettingsEditor
{
	@NotNull
	private final AgentConfig session;
	@NotNull
	private final Runnable onChange;
	private ComboField modelCombo;
	private ComboField effortCombo;

	ModelAndEffortPanel(@NotNull AgentConfig session, @NotNull Runnable onChange)
	{
		this.session = session;
		this.onChange = onChange;
	}

	@Override
	public void createControls(@NotNull Composite parent)
	{
		modelCombo = new ComboField("Model", parent);
		modelCombo.setVisibleItemCount(20);
		modelCombo.setItems(session.getModelChoices(), session.getResolvedModel());
		addComboListener(modelCombo);

		effortCombo = new ComboField("Reasoning Effort", parent);
		effortCombo.setItems(session.getSupportedFlags(), session.getResolvedReasoningEffort());
		addComboListener(effortCombo);
	}

	@Override
	public void applyStyle(@NotNull Section section)
	{
		modelCombo.register(section);
		effortCombo.register(section);
	}

	@NotNull
	@Override
	public ModelSettings getSettings()
	{
		return new ModelSettings(modelCombo.getText(), effortCombo.getSelectedItem(), null, null);
	}

	@Override
	public void setSettings(@NotNull ModelSettings settings)
	{
		modelCombo.setItems(session.getModelChoices(), settings.getModel() != null ? settings.getModel() : session.getResolvedModel());
		effortCombo.setItems(session.getSupportedFlags(), settings.getReasoningEffort() != null ? settings.getReasoningEffort() : session.getResolvedReasoningEffort());
	}

	@Override
	public void layoutControls(@NotNull SettingsPanelLayout layout)
	{
		layout.addField(modelCombo, layout.getColumnCount(), 0);
		layout.addSeparator();
		layout.addField(effortCombo, layout.getColumnCount(), 0);
	}

	private void addComboListener(@NotNull ComboField combo)
	{
		combo.trackModifications();
		combo.addChangeListener(l -> onChange.run());
	}
}
