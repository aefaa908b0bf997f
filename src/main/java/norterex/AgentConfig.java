/*
 * Holds one agent's launch and model settings and mirrors each change into a shared ConfigNode,
 * which save hands to the AgentStore to persist. The constructor reads every field from the node
 * once. Each setter normalizes its input, returns early when nothing changed, then updates both
 * the field and the node. Model values resolve in layers: per-agent overrides first, then the
 * baseOverrides given at construction, then the store's defaults for the type when a base value is
 * blank or null. Presets and global prompts exist only as arrays in the node and are rebuilt on
 * each read.
 */
package norterex;

import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AgentConfig {
  private final @NotNull AgentType type;
  private final @NotNull AgentStore store;
  protected final @NotNull ConfigNode config;
  private final @NotNull Path workingDirectory;
  /**
   * Model and reasoning effort are required to be non-null by the constructor; a blank value means
   * "use the store default for this type".
   */
  private final @NotNull ModelSettings baseOverrides;

  private boolean enabled;
  private @Nullable Path executable;
  private @Nullable String cleanupArguments;
  /**
   * Per-agent choices read from the node; a null component means "not set" and defers to the base
   * layer.
   */
  private @NotNull ModelSettings overrides;
  private boolean runInBackground;
  private boolean useManagedWorktree;

  public abstract boolean isLaunchable();

  public abstract boolean hasArguments(@NotNull LaunchMode mode);

  public abstract boolean hasExecutionBranch(@NotNull LaunchMode mode) throws ParseException;

  public abstract @NotNull String getNewArguments();

  public abstract @NotNull String getResumeArguments();

  protected AgentConfig(@NotNull AgentType type,
                        @NotNull AgentStore store,
                        @NotNull ConfigNode config,
                        @NotNull Path workingDirectory,
                        @NotNull ModelSettings baseOverrides,
                        boolean enabled) {
    this.type = Checks.notNull(type);
    this.store = Checks.notNull(store);
    this.config = Checks.notNull(config);
    // Drops any "prompts" entry from the passed-in node itself, before any other field is read
    // from it.
    this.config.remove("prompts");
    this.workingDirectory = Checks.notNull(workingDirectory);
    this.baseOverrides = Checks.notNull(baseOverrides);
    // getModel and getReasoningEffort unwrap these without further checks, so they must be present
    // here even if blank.
    Checks.notNull(baseOverrides.getModel());
    Checks.notNull(baseOverrides.getReasoningEffort());
    this.executable = ConfigFields.getPath("executable", config);
    this.cleanupArguments = NullableStrings.normalize(config.get("cleanupArguments", null));
    // The context window component starts null, and each setter below carries it over unchanged.
    this.overrides = new ModelSettings(NullableStrings.normalize(config.get("model", null)),
                                       NullableStrings.normalize(config.get("reasoningEffort", null)),
                                       NullableStrings.normalize(config.get("serviceTier", null)),
                                       null);
    this.runInBackground = config.get("runInBackground", false);
    this.useManagedWorktree = config.get("useManagedWorktree", true);
    // A stored "enabled" value wins; the constructor argument is only the default used when the
    // node has none.
    this.enabled = config.get("enabled", enabled);
  }

  public @NotNull AgentType getType() {
    return type;
  }

  /**
   * Saves this agent's settings through its store.
   */
  public void save() {
    store.saveSettings(type, this);
  }

  public @NotNull Path getWorkingDirectory() {
    return workingDirectory;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    // Returning early keeps the node untouched when the value is unchanged, so only real changes
    // reach it.
    if (this.enabled == enabled) return;
    this.enabled = enabled;
    config.put("enabled", enabled);
  }

  /**
   * Subclasses build isLaunchable on this: the agent must be enabled and have an executable set.
   */
  protected final boolean isReady() {
    return enabled && executable != null;
  }

  public @Nullable Path getExecutable() {
    return executable;
  }

  public void setExecutable(@Nullable Path executable) {
    if (Objects.equals(this.executable, executable)) return;
    this.executable = executable;
    ConfigFields.set("executable", executable, config);
  }

  public @NotNull String getCleanupArguments() {
    return NullableStrings.orEmpty(cleanupArguments);
  }

  public void setCleanupArguments(@Nullable String cleanupArguments) {
    // Compares after normalizing, so input that normalizes to the stored value writes nothing.
    var normalized = NullableStrings.normalize(cleanupArguments);
    if (Objects.equals(this.cleanupArguments, normalized)) return;
    this.cleanupArguments = normalized;
    ConfigFields.set("cleanupArguments", normalized, config);
  }

  public void setModel(@Nullable String model) {
    var normalized = NullableStrings.normalize(model);
    if (Objects.equals(this.overrides.getModel(), normalized)) return;
    // ModelSettings is rebuilt rather than changed, keeping the other three components as they
    // were.
    overrides = new ModelSettings(normalized, overrides.getReasoningEffort(), overrides.getServiceTier(), overrides.getContextWindow());
    ConfigFields.set("model", normalized, config);
  }

  /**
   * Ignores the per-agent override; for example, a blank base model with a store default of "m1"
   * returns "m1".
   */
  public @NotNull String getModel() {
    var baseModel = Checks.notNull(baseOverrides.getModel());
    if (!baseModel.isBlank()) return baseModel;

    var original = store.getDefaultOverrides(type);
    return Checks.notNull(original.getModel());
  }

  public @NotNull String getResolvedModel() {
    // Per-agent model if set, otherwise the base or default model from getModel.
    return overrides.getModel() != null ? overrides.getModel() : getModel();
  }

  /**
   * Base layer merged with store defaults, without per-agent overrides; model and effort fall back
   * when blank, tier and context window when null.
   */
  public @NotNull ModelSettings getEffectiveOverrides() {
    var baseDefaults = store.getDefaultOverrides(type);
    return new ModelSettings(
      getModel(),
      getReasoningEffort(),
      baseOverrides.getServiceTier() != null ? baseOverrides.getServiceTier() : baseDefaults.getServiceTier(),
      baseOverrides.getContextWindow() != null ? baseOverrides.getContextWindow() : baseDefaults.getContextWindow()
    );
  }

  public @NotNull ModelSettings getResolvedOverrides() {
    var base = getEffectiveOverrides();

    // Each component takes the override when it is set; effort and tier then go through the
    // store's resolution rather than being used raw, e.g. an override "high" becomes
    // resolveEffort("high").
    return new ModelSettings(
      overrides.getModel() != null ? overrides.getModel() : base.getModel(),
      overrides.getReasoningEffort() != null ? getResolvedReasoningEffort() : base.getReasoningEffort(),
      overrides.getServiceTier() != null ? getResolvedServiceTier() : base.getServiceTier(),
      overrides.getContextWindow() != null ? overrides.getContextWindow() : base.getContextWindow());
  }

  public void setReasoningEffort(@Nullable String reasoningEffort) {
    var normalized = NullableStrings.normalize(reasoningEffort);
    if (Objects.equals(this.overrides.getReasoningEffort(), normalized)) return;
    overrides = new ModelSettings(overrides.getModel(), normalized, overrides.getServiceTier(), overrides.getContextWindow());
    ConfigFields.set("reasoningEffort", normalized, config);
  }

  /**
   * Same fallback as getModel: blank base effort defers to the store default for the type.
   */
  public @NotNull String getReasoningEffort() {
    var baseEffort = Checks.notNull(baseOverrides.getReasoningEffort());
    if (!baseEffort.isBlank()) return baseEffort;

    var original = store.getDefaultOverrides(type);
    return Checks.notNull(original.getReasoningEffort());
  }

  public @NotNull List<String> getReasoningEfforts() {
    return store.getReasoningEfforts(type);
  }

  public @NotNull List<String> getModelChoices() {
    // The resolved model always comes first, so the current choice heads the list.
    return mergeChoices(getResolvedModel(), getPresets());
  }

  /**
   * Returns the model override first, followed by preset models, without blanks or duplicates.
   */
  public static @NotNull List<String> mergeChoices(@NotNull String modelOverride, @NotNull List<AgentPreset> presets) {
    // distinct keeps the first occurrence, so with override "a" and preset models "b", null and
    // "a" the result is ["a", "b"].
    return Stream.concat(
        Stream.of(modelOverride),
        presets.stream().map(p -> p.getSettings().getModel())
      )
      .filter(m -> m != null && !m.isBlank())
      .distinct()
      .toList();
  }

  public @NotNull List<String> getServiceTiers() {
    return store.getServiceTiers(type);
  }

  public @NotNull List<Integer> getContextWindows() {
    return store.getContextWindows(type);
  }

  public @NotNull String resolveEffort(@Nullable String effort) {
    return store.resolveEffort(type, effort);
  }

  public @NotNull Set<@NotNull String> getReservedKeys() {
    // Detector keys come first and the store adds its own; the set drops duplicates before the
    // unmodifiable copy is returned.
    var out = new LinkedHashSet<String>(AgentBackendDetector.getSettingKeys());
    store.collectKeys(type, out);
    return Set.copyOf(out);
  }

  public @NotNull String getResolvedReasoningEffort() {
    // A set override is passed through the store so it can map it to an allowed effort; otherwise
    // the base or default effort is used.
    if (overrides.getReasoningEffort() != null) {
      return resolveEffort(overrides.getReasoningEffort());
    }

    return getReasoningEffort();
  }

  public void setServiceTier(@Nullable String serviceTier) {
    var normalized = NullableStrings.normalize(serviceTier);
    if (Objects.equals(overrides.getServiceTier(), normalized)) return;
    overrides = new ModelSettings(overrides.getModel(), overrides.getReasoningEffort(), normalized, overrides.getContextWindow());
    ConfigFields.set("serviceTier", normalized, config);
  }

  public @Nullable String getBaseServiceTier() {
    return baseOverrides.getServiceTier();
  }

  /**
   * Returns the normalized tier or the store's default; null when the agent has no service tiers.
   */
  public @Nullable String resolveServiceTier(@Nullable String tier) {
    var serviceTiers = getServiceTiers();
    // With no tiers for this type the result is null, whatever tier was asked for.
    if (serviceTiers.isEmpty()) return null;

    return store.resolveServiceTier(type, tier);
  }

  public @Nullable String getResolvedServiceTier() {
    // Without an override this returns the base tier as is, which can be null; unlike
    // getEffectiveOverrides it does not consult the store default.
    return overrides.getServiceTier() != null ? resolveServiceTier(overrides.getServiceTier()) : getBaseServiceTier();
  }

  /**
   * Adds the ids of the given presets to the agent's configuration.
   */
  public void setPresets(@NotNull List<AgentPreset> presets) {
    // An empty list leaves the node untouched and creates no array; entries already in the array
    // are kept and each call appends, and presets with no id are skipped.
    if (presets.isEmpty()) return;
    var array = config.ensureArray("presets");
    for (var preset : presets) {
      var id = preset.getId();
      if (id != null) {
        var node = array.addNode();
        node.put("id", id);
      }
    }
  }

  /**
   * Returns the stored presets for this agent.
   */
  public @NotNull List<AgentPreset> getPresets() {
    // Entries with an id are matched against the store's built-in presets, and unmatched ids are
    // dropped; entries without an id but with a name become custom presets from their stored
    // fields; entries with neither are skipped.
    var array = config.getArray("presets");
    if (array == null) return List.of();

    var out = new ArrayList<AgentPreset>();
    var builtinPresets = store.getBuiltinPresets(type);
    array.forEach(preset -> {
      String id = NullableStrings.normalize(preset.get("id", null));
      if (id != null) {
        for (var builtin : builtinPresets) {
          if (id.equals(builtin.getId())) {
            out.add(builtin);
            break;
          }
        }
      } else {
        String name = NullableStrings.normalize(preset.get("name", null));
        if (name != null) {
          out.add(new AgentPreset(null, name, new ModelSettings(
            NullableStrings.normalize(preset.get("model", null)),
            NullableStrings.normalize(preset.get("reasoningEffort", null)),
            NullableStrings.normalize(preset.get("serviceTier", null)),
            ConfigFields.getOptionalInt("contextWindow", preset))));
        }
      }
    });
    // Order follows the stored array; the returned list cannot be modified.
    return List.copyOf(out);
  }

  public void setRunInBackground(boolean runInBackground) {
    if (this.runInBackground == runInBackground) return;
    this.runInBackground = runInBackground;
    config.put("runInBackground", runInBackground);
  }

  public boolean isUseManagedWorktree() {
    return useManagedWorktree;
  }

  public void setUseManagedWorktree(boolean useManagedWorktree) {
    if (this.useManagedWorktree == useManagedWorktree) return;
    this.useManagedWorktree = useManagedWorktree;
    config.put("useManagedWorktree", useManagedWorktree);
  }
  /**
   * Returns the global prompts stored for this agent.
   */
  public @NotNull List<GlobalPrompt> getGlobalPrompts() {
    // Every stored node must carry a "prompt" value, since it goes through a non-null check.
    var array = config.getArray("globalPrompts");
    if (array == null) return List.of();

    var out = new ArrayList<GlobalPrompt>();
    array.forEach(node -> {
      out.add(new GlobalPrompt(
        Checks.notNull(node.get("prompt", null)),
        new ModelSettings(
          NullableStrings.normalize(node.get("model", null)),
          NullableStrings.normalize(node.get("reasoningEffort", null)),
          NullableStrings.normalize(node.get("serviceTier", null)),
          ConfigFields.getOptionalInt("contextWindow", node))));
    });
    return List.copyOf(out);
  }

  /**
   * Adds the prompt to the global prompts unless it is there already.
   */
  public void store(@NotNull GlobalPrompt prompt) {
    var array = config.getArray("globalPrompts");
    // Only adds; calling toggleGlobalPrompt on a prompt already present would remove it instead.
    if (array == null || array.find("prompt", prompt.getPrompt()) == null) {
      toggleGlobalPrompt(prompt);
    }
  }

  /**
   * Adds the prompt to the global prompts, or removes it if it is already there.
   */
  public void toggleGlobalPrompt(@NotNull GlobalPrompt prompt) {
    var array = config.ensureArray("globalPrompts");
    // Matches on prompt text alone, so settings differing from the stored entry don't prevent
    // removal.
    var node = array.find("prompt", prompt.getPrompt());
    if (node != null) {
      array.remove(node);
      // Removes the key once the last prompt is gone, so no empty array is left in the node.
      if (array.isEmpty()) {
        config.remove("globalPrompts");
      }
    } else {
      var newNode = array.addNode();
      newNode.put("prompt", prompt.getPrompt());

      // Settings are written one field at a time.
      ConfigFields.set("model", NullableStrings.normalize(prompt.getSettings().getModel()), newNode);
      ConfigFields.set("reasoningEffort", NullableStrings.normalize(prompt.getSettings().getReasoningEffort()), newNode);
      ConfigFields.set("serviceTier", NullableStrings.normalize(prompt.getSettings().getServiceTier()), newNode);
      ConfigFields.set("contextWindow", prompt.getSettings().getContextWindow(), newNode);
    }
  }
}
