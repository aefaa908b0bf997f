/*
 * Per-type backend that AgentConfig calls for persistence, default model settings, the allowed
 * effort, tier and context-window choices, and for resolving chosen values. Each AgentConfig keeps
 * one store and passes its own type on every call. createAgent by default builds a CliAgentConfig
 * bound back to this store, so the config's getters and save route through the same instance.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A store that manages configs for agents.
 */
public interface AgentStore {
  void saveSettings(@NotNull AgentType type, @NotNull AgentConfig agent);

  @NotNull ConfigNode loadConfig(@NotNull AgentType type, @NotNull ConfigNode config);

  @NotNull Path resolvePath(@NotNull AgentType type, @NotNull Path rawPath);

  @NotNull ModelSettings getDefaultOverrides(@NotNull AgentType type);

  @NotNull List<String> getReasoningEfforts(@NotNull AgentType type);

  @NotNull List<String> getServiceTiers(@NotNull AgentType type);

  @NotNull List<Integer> getContextWindows(@NotNull AgentType type);

  @NotNull String resolveEffort(@NotNull AgentType type, @Nullable String effort);

  void collectKeys(@NotNull AgentType type, @NotNull Set<@NotNull String> keys);

  /**
   * With this default, every id-based entry in AgentConfig.getPresets finds no match and is
   * dropped.
   */
  default @NotNull List<@NotNull AgentPreset> getBuiltinPresets(@NotNull AgentType type) {
    return List.of();
  }

  /**
   * A tier that normalizes to null falls back to the type's default tier, which may itself be
   * null.
   */
  default @Nullable String resolveServiceTier(@NotNull AgentType type, @Nullable String serviceTier) {
    var normalized = NullableStrings.normalize(serviceTier);
    if (normalized != null) return normalized;

    var overrides = getDefaultOverrides(type);
    return overrides.getServiceTier();
  }

  default @NotNull AgentConfig createAgent(@NotNull AgentType type,
                                           @NotNull ConfigNode config,
                                           @NotNull Path projectWorkingDirectory,
                                           @NotNull ModelSettings baseOverrides) {
    // The new config reads its fields from the given node and keeps this store for later lookups
    // and saving.
    return new CliAgentConfig(type, this, config, projectWorkingDirectory, baseOverrides);
  }
}
