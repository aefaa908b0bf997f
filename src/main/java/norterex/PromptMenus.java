package norterex;

import com.syntevo.q.core.prop.IntProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PromptMenus
{
  private static final IntProperty maxCountProp = new SteeringHistoryMaxCount();

  static void populateMenu(
    @NotNull Menu menu,
    @Nullable PromptNode node,
    @NotNull AgentHost host,
    @NotNull Consumer<AgentPreset> onRecent,
    @NotNull Consumer<UnaryOperator<ModelSettings>> onSettings,
    @NotNull ButtonAction saveAction)
  {
    final PromptDetails details = node != null ? node.getDetails() : null;
    final List recentPrompts = details != null ? details.getPresets() : List.of();
    populateSteeringItems(menu, recentPrompts, onRecent);

    if (details != null)
    {
      menu.addSeparator();
      populateModelOptions(menu, Checks.notNull(node), host, onSettings);
    }

    menu.addSeparator();
    menu.addAction(saveAction);
  }

  static void populateGlobalPrompts(
    @NotNull Menu builder,
    @NotNull PromptNode node,
    @NotNull List<String> steeringHistory,
    @NotNull Consumer<GlobalPrompt> onPrompt,
    @NotNull Consumer<String> onSteering,
    @NotNull Runnable onSave)
  {
    final PromptDetails details = node.getDetails();
    final List presets = details != null ? details.getPresetPrompts() : List.of();
    final List globalPrompts = details != null ? details.getGlobalPrompts() : List.of();

    for (GlobalPrompt globalPrompt : (List<GlobalPrompt>) presets)
      builder.addAction(new PresetMenuItem(PromptFormat.truncatePrompt(globalPrompt.getPrompt()), onPrompt, globalPrompt));
    if (!presets.isEmpty() && !steeringHistory.isEmpty())
      builder.addSeparator();

    List<String> recent = steeringHistory.stream().limit(maxCountProp.getValue()).toList();
    for (String prompt : recent)
      builder.addAction(new SteeringMenuItem(PromptFormat.truncatePrompt(prompt), onSteering, prompt));

    if (!globalPrompts.isEmpty() && (!presets.isEmpty() || !steeringHistory.isEmpty()))
      builder.addSeparator();

    for (GlobalPrompt globalPrompt : (List<GlobalPrompt>) globalPrompts)
      builder.addAction(new GlobalPromptMenuItem(PromptFormat.truncatePrompt(globalPrompt.getPrompt()), onPrompt, globalPrompt));

    if (!presets.isEmpty() || !steeringHistory.isEmpty() || !globalPrompts.isEmpty())
      builder.addSeparator();

    final String currentPrompt = node.getOverrides().getText();
    final boolean isSaved = ((List<GlobalPrompt>) globalPrompts).stream().anyMatch(p -> p.getPrompt().equals(currentPrompt));
    final ButtonAction saveItem = new SaveGlobalPromptItem(isSaved ? "Remove Global Prompt" : "Save as Global Prompt", onSave);
    saveItem.setEnabled(node.isRestorable() && !currentPrompt.isBlank());
    builder.addAction(saveItem);
  }

  private static void populateSteeringItems(
    @NotNull Menu builder,
    @NotNull List recentPrompts,
    @NotNull Consumer onRecent)
  {
    for (AgentPreset recent : (List<AgentPreset>) recentPrompts)
    {
      builder.addAction(new RecentPromptMenuItem(recent.getName(), onRecent, recent));
    }
  }

  private static void populateModelOptions(
    @NotNull Menu menu,
    @NotNull PromptNode node,
    @NotNull AgentHost host,
    @NotNull Consumer onSettings)
  {
    final PromptDetails details = Checks.notNull(node.getDetails());
    final AgentType type = details.getAgentType();
    final ModelSettings current = node.getOverrides().getSettings();

    populateChoices(
      menu,
      "Model",
      details.getModels(),
      current.getModel(),
      (Function<String, String>) value -> value,
      (Consumer<String>) value -> onSettings.accept((UnaryOperator<ModelSettings>)
      settings -> new ModelSettings(
        value,
        settings.getReasoningEffort(),
        settings.getServiceTier(),
        settings.getContextWindow())));
    populateChoices(
      menu,
      host.sessionLabel(type),
      host.getSupportedFlags(type),
      current.getReasoningEffort(),
      (Function<String, String>) value -> value,
      (Consumer<String>) value -> onSettings.accept((UnaryOperator<ModelSettings>)
      settings -> new ModelSettings(
        settings.getModel(),
        value,
        settings.getServiceTier(),
        settings.getContextWindow())));
    if (!details.getServiceTiers().isEmpty())
    {
      final List
        tiers = new ArrayList();
      tiers.add(null);
      tiers.addAll(details.getServiceTiers().stream()
        .filter(v -> host.resolveModelOrDefault(type, v) != null)
        .toList());
      populateChoices(
        menu,
        "Service Tier",
        tiers,
        current.getServiceTier(),
        (Function<String, String>) value -> value != null ? value : "<default>",
        (Consumer<String>) value -> onSettings.accept((UnaryOperator<ModelSettings>)
        settings -> new ModelSettings(
          settings.getModel(),
          settings.getReasoningEffort(),
          value,
          settings.getContextWindow())));
    }
    if (!details.getContextWindows().isEmpty())
    {
      final List
        values = new ArrayList();
      values.add(null);
      values.addAll(details.getContextWindows());
      populateChoices(
        menu,
        "Context Window",
        values,
        current.getContextWindow(),
        (Function<Integer, String>) value -> value != null ? String.format(Locale.ROOT, "%,d", value) : "<default>",
        (Consumer<Integer>) value -> onSettings.accept((UnaryOperator<ModelSettings>)
        settings -> new ModelSettings(
          settings.getModel(),
          settings.getReasoningEffort(),
          settings.getServiceTier(),
          value)));
    }
  }

  private static void populateChoices(
    @NotNull Menu menu,
    @NotNull String header,
    @NotNull List values,
    @Nullable Object current,
    @NotNull Function toString,
    @NotNull Consumer onSelect)
  {
    final Menu sub = menu.createSubmenu(header);
    for (Object value : values)
      sub.addAction(new ChoiceMenuItem((String) toString.apply(value), value, current, onSelect));
    menu.addSubmenu(sub);
  }
}
