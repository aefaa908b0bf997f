package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class ModelAndEffortPanel implements SettingsEditor
{
	@NotNull
	private final AgentConfig session;
	@NotNull
	private final Runnable onChange;
	private ComboTextField modelCombo;
	private ComboTextField effortCombo;

	ModelAndEffortPanel(@NotNull AgentConfig session, @NotNull Runnable onChange)
	{
		this.session = session;
		this.onChange = onChange;
	}

	@Override
	public void createControls(@NotNull Composite parent)
	{
		modelCombo = new ComboTextField("Model", parent);
		modelCombo.setVisibleItemCount(20);
		modelCombo.setChoices(session.getModelChoices(), session.getResolvedModel());
		addComboListener(modelCombo);

		effortCombo = new ComboTextField("Reasoning Effort", parent);
		effortCombo.setChoices(session.getSupportedFlags(), session.getResolvedReasoningEffort());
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
		return new ModelSettings(modelCombo.getText(), effortCombo.getText(), null, null);
	}

	@Override
	public void setSettings(@NotNull ModelSettings settings)
	{
		modelCombo.setChoices(session.getModelChoices(), settings.getModel() != null ? settings.getModel() : session.getResolvedModel());
		effortCombo.setChoices(session.getSupportedFlags(), settings.getReasoningEffort() != null ? settings.getReasoningEffort() : session.getResolvedReasoningEffort());
	}

	@Override
	public void layoutControls(@NotNull SettingsPanelLayout layout)
	{
		layout.addField(modelCombo, layout.getColumnCount(), 0);
		layout.addSeparator();
		layout.addField(effortCombo, layout.getColumnCount(), 0);
	}

	private void addComboListener(@NotNull ComboTextField combo)
	{
		combo.trackModifications();
		combo.addChangeListener(l -> onChange.run());
	}
}
