/*
 * Keeps the agent backends known to the program. It answers the AgentHost calls about a given type
 * by finding that backend's entry by name and passing the call to the role that handles it:
 * settings, sessions or storage. The backends are fixed when createDefault builds the registry,
 * and Dummy joins only when DummyAgentBackend.dummyEnabled is set. Names are matched after
 * trimming and lower-casing, while the run actions' ids and labels come from static constants.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AgentBackendRegistry implements AgentHost {
  /**
   * Action ids of the run actions, one per backend class; keyFor maps a backend to its id.
   */
  private static final ActionType codexKey = ActionType.of("ai.agentRunCodex");
  private static final ActionType claudeKey = ActionType.of("ai.agentRunClaude");
  private static final ActionType dummyKey = ActionType.of("ai.agentRunDummy");

  /**
   * Localised once, when the class is loaded.
   */
  private static final String codexLabel = Texts.localize("Run Codex");
  private static final String claudeLabel = Texts.localize("Run Claude");
  private static final String dummyLabel = Texts.localize("Run Dummy");

  /**
   * Keeps the order the entries were given in; agentsByKey serves lookups by name.
   */
  private final @NotNull List<AgentType> agents;
  /**
   * Map.copyOf keeps no order, so lookups go through this map and listing goes through agents.
   */
  private final @NotNull Map<String, AgentBackendEntry> agentsByKey;

  /**
   * Codex comes first, then Claude, then Dummy when it is enabled; getAgentTypes reports them in
   * this order.
   */
  public static @NotNull AgentBackendRegistry createDefault() {
    var entries = new ArrayList<AgentBackendEntry>();
    entries.add(AgentBackendEntry.of(CodexAgentBackend.INSTANCE));
    entries.add(AgentBackendEntry.of(ClaudeAgentBackend.INSTANCE));

    if (DummyAgentBackend.dummyEnabled) {
      entries.add(AgentBackendEntry.of(DummyAgentBackend.INSTANCE));
    }
    return new AgentBackendRegistry(entries);
  }

  public static void registerLabels(final @NotNull LabelRegistry labels) {
    labels.setLabel(codexKey, codexLabel);
    labels.setLabel(claudeKey, claudeLabel);

    if (DummyAgentBackend.dummyEnabled) {
      labels.setLabel(dummyKey, dummyLabel);
    }
  }

  /**
   * Unlike registerLabels, this also sets the Dummy label when the Dummy backend is off.
   */
  public static void registerAllLabels(final @NotNull LabelRegistry labels) {
    labels.setLabel(codexKey, codexLabel);
    labels.setLabel(claudeKey, claudeLabel);
    labels.setLabel(dummyKey, dummyLabel);
  }

  /**
   * Matches by class, not by name; any other backend type throws SyncNotImplementedException.
   */
  public static @NotNull ActionType keyFor(final @NotNull AgentType type) {
    @NotNull ActionType result;
    if (type instanceof CodexAgentBackend) {
      result = codexKey;
    } else if (type instanceof ClaudeAgentBackend) {
      result = claudeKey;
    } else if (type instanceof DummyAgentBackend) {
      result = dummyKey;
    } else {
      throw new SyncNotImplementedException();
    }
    return result;
  }

  private AgentBackendRegistry(final @NotNull List<AgentBackendEntry> entries) {
    var sorted = new ArrayList<AgentType>(entries.size());
    var keyed = new LinkedHashMap<String, AgentBackendEntry>();

    for (AgentBackendEntry entry : entries) {
      var type = entry.getType();
      // Names are normalised before use, so "Codex" and " codex " give the same key "codex", and
      // the second would fail the uniqueness check.
      var key = normalizeKey(type.getName());

      // Each backend needs a non-blank name and a key that no earlier entry has taken.
      Checks.assertTrue(!key.isBlank());
      Checks.assertTrue(!keyed.containsKey(key));

      sorted.add(type);
      keyed.put(key, entry);
    }

    this.agents = List.copyOf(sorted);
    this.agentsByKey = Map.copyOf(keyed);
  }

  @Override
  public @NotNull List<AgentType> getAgentTypes() {
    return this.agents;
  }

  @Override
  public @Nullable AgentType findAgentType(final @Nullable String name) {
    // A null or blank name finds nothing; otherwise "CLAUDE " finds a backend whose name is
    // "Claude".
    if (name != null && !name.isBlank()) {
      var entry = this.agentsByKey.get(normalizeKey(name));
      return entry != null ? entry.getType() : null;
    } else {
      return null;
    }
  }

  /**
   * Session titles and labels, and starting sessions, go to the backend's runner role.
   */
  @Override
  public @NotNull String sessionTitle(final @NotNull AgentType type) {
    return this.getEntry(type).getSessions().sessionTitle(type);
  }

  @Override
  public @NotNull String sessionLabel(final @NotNull AgentType type) {
    return this.getEntry(type).getSessions().sessionLabel(type);
  }

  /**
   * Settings, presets, model options and key collection go to the backend's store role.
   */
  @Override
  public void saveSettings(final @NotNull AgentType type, final @NotNull AgentConfig settings) {
    this.getEntry(type).getSettings().saveSettings(type, settings);
  }

  @Override
  public @NotNull AgentConfig createAgent(final @NotNull AgentType type, final @NotNull ConfigNode configRoot, final @NotNull Path workingDirectory, final @NotNull ModelSettings defaultModelOverrides) {
    return this.getEntry(type).getSettings().createAgent(type, configRoot, workingDirectory, defaultModelOverrides);
  }

  @Override
  public @NotNull ConfigNode loadConfig(final @NotNull AgentType type, final @NotNull ConfigNode config) {
    return this.getEntry(type).getSettings().loadConfig(type, config);
  }

  @Override
  public @NotNull Path resolvePath(final @NotNull AgentType type, final @NotNull Path path) {
    return this.getEntry(type).getSettings().resolvePath(type, path);
  }

  @Override
  public @NotNull ModelSettings getDefaultOverrides(final @NotNull AgentType type) {
    return this.getEntry(type).getSettings().getDefaultOverrides(type);
  }

  @Override
  public @NotNull List<AgentPreset> getBuiltinPresets(final @NotNull AgentType type) {
    return this.getEntry(type).getSettings().getBuiltinPresets(type);
  }

  @Override
  public @NotNull AgentView startSession(final @NotNull AgentType type, final @NotNull AgentConfig config, final @NotNull Executor executor, final @NotNull ParentWindow parentWindow) {
    return this.getEntry(type).getSessions().startSession(type, config, executor, parentWindow);
  }

  @Override
  public @NotNull SettingsEditor startSessionTask(final @NotNull AgentType type, final @NotNull AgentConfig config, final @NotNull Runnable onConfigured) {
    return this.getEntry(type).getSessions().startSessionTask(type, config, onConfigured);
  }

  @Override
  public @NotNull List<String> getReasoningEfforts(final @NotNull AgentType type) {
    return this.getEntry(type).getSettings().getReasoningEfforts(type);
  }

  @Override
  public @NotNull List<String> getServiceTiers(final @NotNull AgentType type) {
    return this.getEntry(type).getSettings().getServiceTiers(type);
  }

  @Override
  public @NotNull List<Integer> getContextWindows(final @NotNull AgentType type) {
    return this.getEntry(type).getSettings().getContextWindows(type);
  }

  @Override
  public @NotNull String resolveEffort(final @NotNull AgentType type, final @Nullable String effort) {
    return this.getEntry(type).getSettings().resolveEffort(type, effort);
  }

  @Override
  public @Nullable String resolveServiceTier(final @NotNull AgentType type, final @Nullable String serviceTier) {
    return this.getEntry(type).getSettings().resolveServiceTier(type, serviceTier);
  }

  @Override
  public void collectKeys(final @NotNull AgentType type, final @NotNull Set<String> keys) {
    this.getEntry(type).getSettings().collectKeys(type, keys);
  }

  /**
   * Local copies, paths, environment and readers go to the backend's storage role.
   */
  @Override
  public boolean hasLocalCopy(final @NotNull AgentType type) {
    return this.getEntry(type).getStorage().hasLocalCopy(type);
  }

  @Override
  public @Nullable Path getSourcePath(final @NotNull AgentType type) throws IOException {
    return this.getEntry(type).getStorage().getSourcePath(type);
  }

  @Override
  public @NotNull Map<String, String> getEnvironment(final @NotNull AgentType type, final @NotNull EnvironmentContext context) throws IOException {
    return this.getEntry(type).getStorage().getEnvironment(type, context);
  }

  @Override
  public @NotNull ConversionResult convert(final @NotNull AgentType type) {
    // Returns the result cached when the entry was built; the backend's convert is not called
    // again.
    return this.getEntry(type).getConversion();
  }

  @Override
  public @NotNull AgentSession createReader(final @NotNull AgentType type, final @NotNull LaunchRequest request, final @NotNull AgentRunListener listener) throws IOException, ParseException {
    return this.getEntry(type).getStorage().createReader(type, request, listener);
  }

  /**
   * Looks the entry up by the type's normalised name and checks that it holds this very instance.
   * A different AgentType object sharing a registered name therefore fails the check instead of
   * reaching another backend's code.
   */
  private @NotNull AgentBackendEntry getEntry(final @NotNull AgentType type) {
    var entry = this.agentsByKey.get(normalizeKey(type.getName()));
    Checks.assertTrue(entry != null);
    Checks.assertTrue(entry.getType() == type);

    return entry;
  }

  /// Agent types are looked up by their trimmed, lower-cased name.
  private static @NotNull String normalizeKey(final @NotNull String name) {
    return name.trim().toLowerCase(Locale.ROOT);
  }
}
