/*
 * Shows four editable combos for a Codex agent's model, reasoning effort, service tier and context
 * window, fills them from the agent's choices and resolved overrides, and turns their text back
 * into ModelSettings. createControls must run before any other method, because it creates the
 * combos the others use. Each user edit runs onChange, but text put in by setSettings does not,
 * since the combos mute their own modify events while a value is being set.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits Codex's model settings for a run: model, reasoning effort, service tier and context window.
 */
final class CodexSettingsEditor implements SettingsEditor {

	/**
	 * Combo entry for no explicit value; getSettings maps it to null for the tier and window.
	 */
	private static final String DEFAULT = "<default>";

	@NotNull
	private final CodexAgent agent;
	@NotNull
	private final Runnable onChange;
	private ComboTextField modelCombo;
	private ComboTextField effortCombo;
	private ComboTextField tierCombo;
	private ComboTextField windowCombo;

	CodexSettingsEditor(@NotNull CodexAgent agent, @NotNull Runnable onChange) {
		this.agent = agent;
		this.onChange = onChange;
	}

	@Override
	public void createControls(@NotNull Composite parent) {
		modelCombo = combo("Model", parent);
		effortCombo = combo(CodexAgentBackend.INSTANCE.getEffortLabel(), parent);
		tierCombo = combo("Service Tier", parent);
		windowCombo = combo("Context Window", parent);
		// Starts from all-null settings, so each combo shows the agent's resolved override, or
		// DEFAULT where the tier or window has none.
		setSettings(new ModelSettings(null, null, null, null));
	}

	@Override
	public void applyStyle(@NotNull Section section) {
		for (ComboTextField combo : List.of(modelCombo, effortCombo, tierCombo, windowCombo)) {
			combo.bindTo(section);
		}
	}

	@NotNull
	@Override
	public ModelSettings getSettings() {
		final String tier = tierCombo.getText();
		final String window = windowCombo.getText();
		Integer contextWindow = null;
		// Blank text (null from getText) or DEFAULT leaves the window null. Grouping commas are
		// stripped first, so "128,000" parses to 128000, and text that is not a number falls back
		// to the agent's own context window.
		if (window != null && !DEFAULT.equals(window)) {
			try {
				contextWindow = Integer.valueOf(window.replace(",", ""));
			}
			catch (NumberFormatException e) {
				contextWindow = agent.getContextWindow();
			}
		}
		return new ModelSettings(modelCombo.getText(), effortCombo.getText(), DEFAULT.equals(tier) ? null : tier, contextWindow);
	}

	@Override
	public void setSettings(@NotNull ModelSettings settings) {
		final ModelSettings resolved = agent.getResolvedOverrides();
		// A null field in settings falls back to the agent's resolved override, here and for the
		// other three combos.
		modelCombo.setChoices(agent.getModelChoices(), settings.getModel() != null ? settings.getModel() : resolved.getModel());
		effortCombo.setChoices(agent.getReasoningEfforts(), settings.getReasoningEffort() != null ? settings.getReasoningEffort() : resolved.getReasoningEffort());
		final List<String> tiers = new ArrayList<>();
		tiers.add(DEFAULT);
		for (Object tier : agent.getServiceTiers()) {
			// The tier "default" is dropped because DEFAULT already stands for it, and a resolved
			// "default" below is shown as DEFAULT too.
			if (!"default".equals(tier)) {
				tiers.add(String.valueOf(tier));
			}
		}
		final String tier = settings.getServiceTier() != null ? settings.getServiceTier() : resolved.getServiceTier();
		tierCombo.setChoices(tiers, tier == null || "default".equals(tier) ? DEFAULT : tier);
		final List<String> windows = new ArrayList<>();
		windows.add(DEFAULT);
		agent.getContextWindows().forEach(size -> windows.add(format(size)));
		// Choices and value go through the same format, so a window of 200000 shows as "200,000"
		// and matches its choice.
		windowCombo.setChoices(windows, format(settings.getContextWindow() != null ? settings.getContextWindow() : resolved.getContextWindow()));
	}

	@Override
	public void layoutControls(@NotNull SettingsPanelLayout layout) {
		layout.addField(modelCombo, layout.getColumnCount(), 0);
		layout.addField(effortCombo, layout.getColumnCount(), 0);
		layout.addSeparator();
		layout.addField(tierCombo, layout.getColumnCount(), 0);
		layout.addField(windowCombo, layout.getColumnCount(), 0);
	}

	@NotNull
	private ComboTextField combo(@NotNull String label, @NotNull Composite parent) {
		final ComboTextField combo = new ComboTextField(label, parent);
		combo.setMinWidth(10);
		combo.trackModifications();
		combo.addChangeListener(changed -> onChange.run());
		return combo;
	}

	@NotNull
	private static String format(@Nullable Integer contextWindow) {
		// Locale.ROOT keeps the comma as the grouping sign whatever the default locale, which is
		// what getSettings strips before parsing.
		return contextWindow == null ? DEFAULT : String.format(Locale.ROOT, "%,d", contextWindow);
	}
}
