/*
 * Builds the prompt area's popup menus. populateMenu lists the node's presets; when the node has
 * details it adds submenus for model, a reasoning setting labelled by the host, service tier and
 * context window, and it ends with the save action. populateGlobalPrompts lists recent prompts,
 * recent steering prompts and saved global prompts in groups with separators between them, then an
 * item that saves or removes the current prompt text. Each model option passes onSettings a
 * function that replaces one field of the settings it receives.
 */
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
  /**
   * Shared preference that limits how many steering prompts the menu lists.
   */
  private static final IntProperty maxCountProp = new SteeringHistoryMaxCount();

  static void populateMenu(
    @NotNull Menu menu,
    @Nullable PromptNode node,
    @NotNull AgentHost host,
    @NotNull Consumer<AgentPreset> onPreset,
    @NotNull Consumer<UnaryOperator<ModelSettings>> onSettings,
    @NotNull ButtonAction saveAction)
  {
    final PromptDetails details = node != null ? node.getDetails() : null;
    final List<AgentPreset> presets = details != null ? details.getPresets() : List.of();
    populatePresets(menu, presets, onPreset);

    // Without details there are no model options, so the presets are followed directly by a
    // separator and the save action.
    if (details != null)
    {
      menu.addSeparator();
      populateModelOptions(menu, Checks.notNull(node), host, onSettings);
    }

    menu.addSeparator();
    menu.addAction(saveAction);
  }

  static void populateGlobalPrompts(
    @NotNull Menu menu,
    @NotNull PromptNode node,
    @NotNull List<String> steeringHistory,
    @NotNull Consumer<GlobalPrompt> onPrompt,
    @NotNull Consumer<String> onSteering,
    @NotNull Runnable onSave)
  {
    final PromptDetails details = node.getDetails();
    final List<GlobalPrompt> recentPrompts = details != null ? details.getRecentPrompts() : List.of();
    final List<GlobalPrompt> globalPrompts = details != null ? details.getGlobalPrompts() : List.of();

    for (GlobalPrompt recentPrompt : recentPrompts)
      menu.addAction(new RecentPromptMenuItem(PromptFormat.truncatePrompt(recentPrompt.getPrompt()), onPrompt, recentPrompt));
    // A separator goes between recent and steering prompts only when both groups have entries; the
    // limit is at least 1, so a non-empty history always shows at least one item.
    if (!recentPrompts.isEmpty() && !steeringHistory.isEmpty())
      menu.addSeparator();

    // Entries are taken from the head of the history, up to the configured count of 1 to 100,
    // default 10.
    List<String> recent = steeringHistory.stream().limit(maxCountProp.getValue()).toList();
    for (String prompt : recent)
      menu.addAction(new SteeringMenuItem(PromptFormat.truncatePrompt(prompt), onSteering, prompt));

    // Global prompts get a leading separator only if a group above them was shown. Example: with
    // only global prompts there is no separator before them but one after them.
    if (!globalPrompts.isEmpty() && (!recentPrompts.isEmpty() || !steeringHistory.isEmpty()))
      menu.addSeparator();

    for (GlobalPrompt globalPrompt : globalPrompts)
      menu.addAction(new GlobalPromptMenuItem(PromptFormat.truncatePrompt(globalPrompt.getPrompt()), onPrompt, globalPrompt));

    if (!recentPrompts.isEmpty() || !steeringHistory.isEmpty() || !globalPrompts.isEmpty())
      menu.addSeparator();

    final String currentPrompt = node.getOverrides().getText();
    // Matching is exact, so the current text differing only in whitespace offers saving instead of
    // removal.
    final boolean isSaved = globalPrompts.stream().anyMatch(p -> p.getPrompt().equals(currentPrompt));
    final ButtonAction saveItem = new SaveGlobalPromptItem(isSaved ? "Remove Global Prompt" : "Save as Global Prompt", onSave);
    // Saving needs a restorable node and a non-blank prompt text.
    saveItem.setEnabled(node.isRestorable() && !currentPrompt.isBlank());
    menu.addAction(saveItem);
  }

  private static void populatePresets(
    @NotNull Menu menu,
    @NotNull List<AgentPreset> presets,
    @NotNull Consumer<AgentPreset> onPreset)
  {
    for (AgentPreset preset : presets)
    {
      menu.addAction(new PresetMenuItem(preset.getName(), onPreset, preset));
    }
  }

  private static void populateModelOptions(
    @NotNull Menu menu,
    @NotNull PromptNode node,
    @NotNull AgentHost host,
    @NotNull Consumer<UnaryOperator<ModelSettings>> onSettings)
  {
    final PromptDetails details = Checks.notNull(node.getDetails());
    final AgentType type = details.getAgentType();
    final ModelSettings current = node.getOverrides().getSettings();

    // Each setter copies the other three fields from the settings it is applied to, not from
    // current, so several selections can be combined without losing each other.
    populateChoices(
      menu,
      "Model",
      details.getModels(),
      current.getModel(),
      value -> value,
      value -> onSettings.accept(
      settings -> new ModelSettings(
        value,
        settings.getReasoningEffort(),
        settings.getServiceTier(),
        settings.getContextWindow())));
    populateChoices(
      menu,
      host.sessionLabel(type),
      host.getReasoningEfforts(type),
      current.getReasoningEffort(),
      value -> value,
      value -> onSettings.accept(
      settings -> new ModelSettings(
        settings.getModel(),
        value,
        settings.getServiceTier(),
        settings.getContextWindow())));
    if (!details.getServiceTiers().isEmpty())
    {
      final List<String> tiers = new ArrayList<>();
      // A leading null entry is shown as <default>, and choosing it passes null for the field.
      tiers.add(null);
      // Tiers the host cannot resolve for this agent type are left out of the list.
      tiers.addAll(details.getServiceTiers().stream()
        .filter(v -> host.resolveServiceTier(type, v) != null)
        .toList());
      populateChoices(
        menu,
        "Service Tier",
        tiers,
        current.getServiceTier(),
        value -> value != null ? value : "<default>",
        value -> onSettings.accept(
        settings -> new ModelSettings(
          settings.getModel(),
          settings.getReasoningEffort(),
          value,
          settings.getContextWindow())));
    }
    if (!details.getContextWindows().isEmpty())
    {
      final List<Integer> values = new ArrayList<>();
      values.add(null);
      values.addAll(details.getContextWindows());
      // Locale.ROOT groups digits with commas, so 128000 is shown as 128,000.
      populateChoices(
        menu,
        "Context Window",
        values,
        current.getContextWindow(),
        value -> value != null ? String.format(Locale.ROOT, "%,d", value) : "<default>",
        value -> onSettings.accept(
        settings -> new ModelSettings(
          settings.getModel(),
          settings.getReasoningEffort(),
          settings.getServiceTier(),
          value)));
    }
  }

  private static <T> void populateChoices(
    @NotNull Menu menu,
    @NotNull String header,
    @NotNull List<T> values,
    @Nullable T current,
    @NotNull Function<T, String> toString,
    @NotNull Consumer<T> onSelect)
  {
    // Every item compares against the same current value, so the matching entry starts checked;
    // the submenu is attached after it is filled.
    final Menu sub = menu.createSubmenu(header);
    for (T value : values)
      sub.addAction(new ChoiceMenuItem(toString.apply(value), value, current, onSelect));
    menu.addSubmenu(sub);
  }
}
