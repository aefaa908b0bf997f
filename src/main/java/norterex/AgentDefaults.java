package norterex;

import com.syntevo.q.core.prop.BooleanProperty;

import java.io.IOException;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AgentDefaults
  implements ResultConverter, ConversionResult, AgentType, AgentStore, AgentStorage, AgentRunner
{
  public static final AgentDefaults INSTANCE = new AgentDefaults();
  private static final BooleanProperty DISABLE_SANDBOXING_PROP = new DisableSandboxingDesc();

  private static final List<String> REASONING_EFFORTS = List.of("minimal", "low", "medium", "high", "xhigh", "max", "ultra");

  private static final List<String> SERVICE_TIERS = List.of("auto", "default", "flex", "priority");

  private static final List<Integer> CONTEXT_WINDOWS = List.of(128000, 1050000);

  private static final List<AgentPreset> MODELS = List.of(
      new AgentPreset("balanced", "Balanced",
          new ModelSettings("gpt-6-luna", "xhigh", null, null)),
      new AgentPreset("deep-reasoning", "Deep Reasoning",
          new ModelSettings("gpt-6.2-sol", "max", null, null)));

  private static final Set<String> STDIN_PROMPT_MESSAGES = Set.of("Reading prompt from stdin...",
      "Reading additional input from stdin...");

  private static final List<String> IGNORED_NOTIFICATION_PREFIXES = List.of("{\"method\":\"turn/diff/updated\",\"params\":",
      "{\"method\":\"item/commandExecution/outputDelta\",\"params\":",
      "{\"method\":\"item/agentMessage/delta\",\"params\":");

  private static final OutputFilter notificationFilter = AgentDefaults::filterNoiseLine;

  static boolean isSandboxingDisabled() {
    return DISABLE_SANDBOXING_PROP.getValue();
  }

  static void validateConfigArguments(final @NotNull String arguments) throws IOException, ParseException {
    if (isSandboxingDisabled()) {
      return;
    }
    final List<String> tokens = CommandTokenizer.tokenize(arguments, (Function<String, String>)CommandTokenizer::placeholder, null);
    // user-entered arguments contain no executable, so validation starts at the first token
    validateConfigArgs(tokens, 0);
  }

  @NotNull
  static String sandboxPermissions(@NotNull Path repositoryGitDir, boolean networkAccess) {
    final String __RESULT__ = "permissions.norterex-repository={extends=':workspace',filesystem={':workspace_roots'={'.'='write'}," +
        quoteLiteral(repositoryGitDir.toAbsolutePath().normalize().toString()) + "='write'},network={enabled=" +
        networkAccess + "}}";
    return __RESULT__;
  }

  @NotNull
  static String quoteLiteral(final @NotNull String value) {
    final String __RESULT__ = value.indexOf('\'') < 0 ? "'" + value + "'" : quoteBasicString(value);
    return __RESULT__;
  }

  @NotNull
  static String quoteBasicString(final @NotNull String value) {
    final StringBuilder __RESULT__ = new StringBuilder(value.length() + 2);
    __RESULT__.append('"');
    for (int i = 0; i < value.length(); i++) {
      final char ch = value.charAt(i);
      switch (ch) {
        case '"' -> __RESULT__.append("\\\"");
        case '\\' -> __RESULT__.append("\\\\");
        case '\b' -> __RESULT__.append("\\b");
        case '\f' -> __RESULT__.append("\\f");
        case '\n' -> __RESULT__.append("\\n");
        case '\r' -> __RESULT__.append("\\r");
        case '\t' -> __RESULT__.append("\\t");
        default -> {
          if (ch <= 31 || ch == 127) {
            __RESULT__.append(String.format(Locale.ROOT, "\\u%04X", (int)ch));
          } else {
            __RESULT__.append(ch);
          }
        }
      }
    }
    final String result = __RESULT__.append('"').toString();
    return result;
  }

  private AgentDefaults() {
  }

  @Override
  @NotNull
  public String getName() {
    return "codex";
  }

  @Override
  public void saveSettings(final @NotNull AgentType agentType, final @NotNull AgentConfig config) {
    assertSelf(agentType);
    Checks.notNull(config);
  }

  @Override
  @NotNull
  public AgentConfig createAgent(final @NotNull AgentType agentType, final @NotNull ConfigNode configNode,
      final @NotNull Path cliFile, final @NotNull ModelSettings settings) {
    assertSelf(agentType);
    return new CodexAgent(agentType, this, configNode, cliFile, settings);
  }

  @Override
  @NotNull
  public ConfigNode loadConfig(final @NotNull AgentType agentType, final @NotNull ConfigNode configNode) {
    assertSelf(agentType);
    final ConfigNode __RESULT__ = configNode.getOrCreateChild(AgentDefaults.INSTANCE.getName());
    return __RESULT__;
  }

  @Override
  @NotNull
  public Path resolvePath(final @NotNull AgentType agentType, final @NotNull Path path) {
    assertSelf(agentType);
    return resolveCodexFile(path);
  }

  @Override
  @NotNull
  public ModelSettings getDefaultOverrides(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    return new ModelSettings(getDefaultModel(), getDefaultEffort(), null, null);
  }

  @Override
  @NotNull
  public List<AgentPreset> getBuiltinPresets(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    final List<AgentPreset> __RESULT__ = AgentDefaults.MODELS;
    return __RESULT__;
  }

  @Override
  @NotNull
  public List<String> getSupportedFlags(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    return getReasoningEfforts();
  }

  @Override
  @NotNull
  public List<String> getModelAliases(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    return getServiceTiers();
  }

  @Override
  @NotNull
  public List<?> getServiceTiers(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    return getContextWindows();
  }

  @Override
  @NotNull
  public String resolveEffort(final @NotNull AgentType agentType, final @Nullable String requestedEffort) {
    assertSelf(agentType);
    if (requestedEffort == null || requestedEffort.isBlank()) {
      return getDefaultEffort();
    }
    return requestedEffort;
  }

  @Override
  @Nullable
  public String resolveModelOrDefault(final @NotNull AgentType agentType, final @Nullable String model) {
    assertSelf(agentType);
    final String __RESULT__ = NullableStrings.normalize(model);
    if (__RESULT__ == null || "default".equals(__RESULT__)) {
      return null;
    }
    return __RESULT__;
  }

  @Override
  public void collectKeys(final @NotNull AgentType agentType, final @NotNull Set<String> keys) {
    assertSelf(agentType);
    Checks.notNull(keys);
    keys.add("serviceTier");
    keys.add("contextWindow");
  }

  @Override
  public boolean hasLocalCopy(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    return true;
  }

  @Override
  @Nullable
  public Path getSourcePath(final @NotNull AgentType agentType) throws IOException {
    assertSelf(agentType);
    return CodexDetector.detectCodexPath();
  }

  @Override
  @NotNull
  public String toPathString(final @NotNull Path path) {
    final String __RESULT__ = path.toString().replace('\\', '/');
    return __RESULT__;
  }

  @Override
  @NotNull
  public Map<String, ?> readEntries(final @NotNull AgentType agentType, final @NotNull EnvironmentContext file) {
    assertSelf(agentType);
    final Map<String, ?> __RESULT__ = Map.of();
    return __RESULT__;
  }

  @Override
  @NotNull
  public AgentSession createReader(final @NotNull AgentType agentType, final @NotNull LaunchRequest session,
      final @NotNull AgentRunListener processLauncher) throws IOException, ParseException {
    assertSelf(agentType);
    final CodexAgent agent = (CodexAgent)session.getBackend();
    if (agent.getExecutable() == null) {
      throw new IOException("Codex executable is not configured.");
    }
    final String requestedThreadId;
    switch (session.getLaunchMode()) {
      case NEW -> {
        requestedThreadId = null;
      }
      case RESUME -> {
        requestedThreadId = requireThreadId(session.getSessionId());
      }
      default -> throw new MatchException(null, null);
    }
    final String input = session.getInput();
    final Integer contextWindow = session.getModelSettings().getContextWindow();
    final String argumentsWithoutContext = agent.argumentsOrEmpty();
    final String argumentsWithServiceTier = applyServiceTier(argumentsWithoutContext,
        session.getModelSettings().getServiceTier());
    final String argumentsWithContext = applyContextWindow(argumentsWithServiceTier, contextWindow);
    final LaunchRequest processSession = isDefaultValue(session.getModelSettings().getServiceTier())
        ? withServiceTier(session, "default")
        : session;
    final List<String> command = AgentLaunch.buildCommand(processSession, argumentsWithContext, this);
    final List<String> processCommand;
    final String workingDirectory;
    final Path repositoryGitDir;
    if (!isSandboxingDisabled()) {
      AgentDefaults.validateConfigArgs(command);
      final SandboxMode sandboxing = agent.getSandboxing();
      if (sandboxing.restrictsWrites() && !agent.isUseManagedWorktree()) {
        throw new IOException("Codex sandboxing requires a dedicated NorteRex worktree.");
      }
      final Path sessionGitDir = session.getRepositoryCommonRoot();
      if (sandboxing.restrictsWrites() && sessionGitDir == null) {
        throw new IOException("Codex sandboxing requires a repository Git directory.");
      }
      processCommand = applySandboxArgs(command, sandboxing, sessionGitDir);
      if (sandboxing.restrictsWrites()) {
        workingDirectory = session.getRepositoryRoot().toString();
        repositoryGitDir = (Path)Checks.notNull(sessionGitDir);
      } else {
        workingDirectory = resolveWorkingDir(session, agent);
        repositoryGitDir = null;
      }
    } else {
      processCommand = command;
      workingDirectory = resolveWorkingDir(session, agent);
      repositoryGitDir = null;
    }
    final PreparedLaunch process = new PreparedLaunch(processCommand, session.getRepositoryRoot(), "",
        input, Map.of());
    return new CodexProcess(process, processLauncher,
        new CodexSessionOptions(workingDirectory, input,
            session.getModelSettings().getModel() != null ? session.getModelSettings().getModel() : agent.getResolvedModel(),
            session.getModelSettings().getReasoningEffort() != null ? session.getModelSettings().getReasoningEffort() : agent.getResolvedReasoningEffort(),
            isDefaultValue(session.getModelSettings().getServiceTier()) ? null : session.getModelSettings().getServiceTier(), requestedThreadId),
        repositoryGitDir);
  }

  @Override
  @NotNull
  public String sessionTitle(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    final String __RESULT__ = getDisplayName();
    return __RESULT__;
  }

  @Override
  @NotNull
  public String sessionLabel(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    final String __RESULT__ = getEffortLabel();
    return __RESULT__;
  }

  @Override
  @NotNull
  public AgentView startSession(final @NotNull AgentType agentType, final @NotNull AgentConfig config,
      final @NotNull Executor executor, final @NotNull ParentWindow parent) {
    assertSelf(agentType);
    return new CodexSettingsPanel((CodexAgent)config, executor, parent);
  }

  @Override
  @NotNull
  public SettingsEditor startSessionTask(final @NotNull AgentType agentType,
      final @NotNull AgentConfig config, final @NotNull Runnable completion) {
    assertSelf(agentType);
    return new CodexSettingsEditor((CodexAgent)config, completion);
  }

  @Override
  @NotNull
  public OutputFilter getNotificationFilter() {
    final OutputFilter __RESULT__ = AgentDefaults.notificationFilter;
    return __RESULT__;
  }

  @Override
  @NotNull
  public Transcript fromList(final @NotNull List<?> messages) {
    final Transcript __RESULT__ = CodexTranscripts.toTranscript(messages);
    return __RESULT__;
  }

  @Override
  @NotNull
  public TranscriptDescriptor toDescriptor(final @Nullable String serializedDescriptor) {
    final TranscriptDescriptor __RESULT__ = CodexTranscripts.toDescriptor(serializedDescriptor);
    return __RESULT__;
  }

  @Override
  @Nullable
  public String extractText(final @NotNull TranscriptItem item) {
    return CodexTranscripts.extractText(item);
  }

  @Override
  @Nullable
  public String extractDelta(final @NotNull TranscriptItem item) {
    return CodexTranscripts.extractDelta(item);
  }

  @Override
  @NotNull
  public Transcript applyFilter(final @NotNull Transcript transcript, final @NotNull EntryFilter filter) {
    final Transcript __RESULT__ = TranscriptFilters.apply(transcript, filter);
    return __RESULT__;
  }

  @Override
  public boolean isStderrNoise(final @NotNull TranscriptItem item) {
    return item.getChannel() == OutputChannel.STDERR && AgentDefaults.STDIN_PROMPT_MESSAGES.contains(item.getText());
  }

  @Override
  @NotNull
  public ConversionResult convert(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    final AgentDefaults __RESULT__ = this;
    return __RESULT__;
  }

  @NotNull
  String getDisplayName() {
    return "Codex";
  }

  @NotNull
  String getEffortLabel() {
    return "Reasoning Effort";
  }

  @NotNull
  String getDefaultModel() {
    return "gpt-6.2-sol";
  }

  @NotNull
  private List<String> getServiceTiers() {
    final List<String> __RESULT__ = AgentDefaults.SERVICE_TIERS;
    return __RESULT__;
  }

  @NotNull
  private List<Integer> getContextWindows() {
    final List<Integer> __RESULT__ = AgentDefaults.CONTEXT_WINDOWS;
    return __RESULT__;
  }

  @NotNull
  private Path resolveCodexFile(final @NotNull Path file) {
    final Path __RESULT__ = file.resolve("codex.md");
    return __RESULT__;
  }

  @NotNull
  private String getDefaultEffort() {
    return "xhigh";
  }

  @NotNull
  private List<String> getReasoningEfforts() {
    final List<String> __RESULT__ = AgentDefaults.REASONING_EFFORTS;
    return __RESULT__;
  }

  @NotNull
  private static String resolveWorkingDir(final @NotNull LaunchRequest session, final CodexAgent agent) {
    final String __RESULT__ = !agent.getWorkingDirectory2().isBlank() ? agent.getWorkingDirectory2() : session.getRepositoryRoot().toString();
    return __RESULT__;
  }

  @NotNull
  private static String applyContextWindow(final @NotNull String arguments,
      final @Nullable Integer contextWindow) throws IOException {
    final String placeholder = CommandTokenizer.placeholder("contextWindow");
    if (contextWindow == null) {
      final String __RESULT__ = arguments.replace("-c model_context_window=" + placeholder, "");
      if (__RESULT__.contains(placeholder)) {
        throw new IOException("Codex context window is not configured.");
      }
      return __RESULT__;
    }
    final String __RESULT__ = arguments.replace(placeholder, Integer.toString(contextWindow.intValue()));
    return __RESULT__;
  }

  @NotNull
  private static String applyServiceTier(final @NotNull String arguments,
      final @Nullable String serviceTier) {
    if (!isDefaultValue(serviceTier)) {
      return arguments;
    }
    final String value = arguments.replace("-c service_tier=" + CommandTokenizer.placeholder("serviceTier"), "");
    return value;
  }

  private static boolean isDefaultValue(final @Nullable String value) {
    return value == null || value.isBlank() || "default".equals(value.trim());
  }

  @NotNull
  private static List<String> applySandboxArgs(final @NotNull List<String> command,
      final @NotNull SandboxMode sandboxing, final @Nullable Path repositoryGitDir) throws IOException {
    return switch (sandboxing) {
      case NO_SANDBOX -> AgentDefaults.withApprovalDefaults(command);
      case WRITE_RESTRICTED_NO_NETWORK, WRITE_RESTRICTED -> addSandboxArgs(command,
          (Path)Checks.notNull(repositoryGitDir), sandboxing.allowsNetwork());
      default -> throw new MatchException(null, null);
    };
  }

  @NotNull
  private static List<String> withApprovalDefaults(final @NotNull List<String> command) {
    final int appServerIndex = command.indexOf("app-server");
    if (appServerIndex < 1) {
      return command;
    }
    final List<String> __RESULT__ = new ArrayList<>(command);
    __RESULT__.add(appServerIndex, "-c");
    __RESULT__.add(appServerIndex + 1, "approval_policy='on-request'");
    __RESULT__.add(appServerIndex + 2, "-c");
    __RESULT__.add(appServerIndex + 3, "approvals_reviewer='auto_review'");
    final List<String> __RESULT2__ = List.copyOf(__RESULT__);
    return __RESULT2__;
  }

  @NotNull
  private static List<String> addSandboxArgs(final @NotNull List<String> command,
      final @NotNull Path repositoryGitDir, final boolean networkAccess) throws IOException {
    final List<String> __RESULT__ = new ArrayList<>(command);
    final int appServerIndex = __RESULT__.indexOf("app-server");
    if (appServerIndex < 1) {
      throw new IOException("Codex sandboxing requires a native app-server command. " +
          "Disable sandboxing for a custom launcher.");
    }
    __RESULT__.add(appServerIndex, "-c");
    __RESULT__.add(appServerIndex + 1, "features.request_permissions_tool=true");
    __RESULT__.add(appServerIndex + 2, "-c");
    __RESULT__.add(appServerIndex + 3, "approval_policy='on-request'");
    __RESULT__.add(appServerIndex + 4, "-c");
    __RESULT__.add(appServerIndex + 5, "approvals_reviewer='user'");
    __RESULT__.add(appServerIndex + 6, "-c");
    __RESULT__.add(appServerIndex + 7, "default_permissions='norterex-repository'");
    __RESULT__.add(appServerIndex + 8, "-c");
    __RESULT__.add(appServerIndex + 9, sandboxPermissions(repositoryGitDir, networkAccess));
    final List<String> result = List.copyOf(__RESULT__);
    return result;
  }

  // the first token of a full command is the executable and is skipped
  private static void validateConfigArgs(final @NotNull List<String> tokens) throws IOException, ParseException {
    validateConfigArgs(tokens, 1);
  }

  private static void validateConfigArgs(final @NotNull List<String> tokens, final int startIndex) throws IOException, ParseException {
    for (int index = startIndex; index < tokens.size(); ++index) {
      final String token = tokens.get(index);
      if ("-c".equals(token) || "--config".equals(token)) {
        if (index + 1 >= tokens.size()) {
          throw new ParseException("Codex configuration option is missing its value.", index);
        }
        if (isRestrictedConfigKey(tokens.get(++index))) {
          throw new IOException("Codex sandboxing and approval settings must be configured using the Sandboxing selection.");
        }
        continue;
      }
      if (token.startsWith("--config=") &&
          isRestrictedConfigKey(token.substring("--config=".length()))) {
        throw new IOException("Codex sandboxing and approval settings must be configured using the Sandboxing selection.");
      }
      if (isRestrictedFlag(token)) {
        throw new IOException("Codex sandboxing and approval settings must be configured using the Sandboxing selection.");
      }
    }
  }

  private static boolean isRestrictedConfigKey(final @NotNull String entry) {
    final int separatorIndex = entry.indexOf(61);
    final String key = (separatorIndex >= 0 ? entry.substring(0, separatorIndex) : entry).trim();
    return "approval_policy".equals(key)
      || "approvals_reviewer".equals(key)
      || "default_permissions".equals(key)
      || "sandbox".equals(key)
      || key.startsWith("sandbox_")
      || "permissions".equals(key)
      || key.startsWith("permissions.");
  }

  private static boolean isRestrictedFlag(final @NotNull String argument) {
    return "-s".equals(argument)
      || "--sandbox".equals(argument)
      || argument.startsWith("--sandbox=")
      || "-a".equals(argument)
      || "--ask-for-approval".equals(argument)
      || argument.startsWith("--ask-for-approval=")
      || "--full-auto".equals(argument)
      || argument.startsWith("--full-auto=")
      || "--dangerously-bypass-approvals-and-sandbox".equals(argument)
      || argument.startsWith("--dangerously-bypass-approvals-and-sandbox=")
      || "--yolo".equals(argument)
      || argument.startsWith("--yolo=")
      || argument.contains("danger-full-access");
  }

  @NotNull
  private static LaunchRequest withServiceTier(final @NotNull LaunchRequest session,
      final @NotNull String serviceTier) {
    final ModelSettings originalSettings = session.getModelSettings();
    return new LaunchRequest(session.getBackend(), session.getRepositoryRoot(),
        session.getRepositoryCommonRoot(), session.getRunSettings(), session.getRepositoryPath(),
        new ModelSettings(originalSettings.getModel(), originalSettings.getReasoningEffort(), serviceTier,
            originalSettings.getContextWindow()),
        session.getPerRunOptions(), session.isCompletionListener(), session.getLaunchMode(), session.getSessionId(), session.getEnvironmentId());
  }

  // drops high-volume streaming notifications from stdout
  @Nullable
  private static TranscriptItem filterNoiseLine(final @NotNull TranscriptItem msg) {
    if (msg.getChannel() != OutputChannel.STDOUT) {
      return msg;
    }
    final String text = msg.getText();
    int index = 0;
    while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
      ++index;
    }
    for (final String prefix : AgentDefaults.IGNORED_NOTIFICATION_PREFIXES) {
      if (text.startsWith(prefix, index)) {
        return null;
      }
    }
    return msg;
  }

  @NotNull
  private static String requireThreadId(final @Nullable String threadId) throws IOException {
    if (threadId == null || threadId.isBlank()) {
      throw new IOException("Codex thread ID is missing for this resumed Agent session.");
    }
    return threadId;
  }

  private static void assertSelf(final @NotNull AgentType type) {
    Checks.assertTrue(type == AgentDefaults.INSTANCE);
  }
}
