/*
 * Implements the Codex agent type as one singleton that fills several roles: it supplies defaults
 * and option lists for the settings UI, turns an agent configuration and a launch request into a
 * command line plus session options for CodexProcess, and filters or converts the output that
 * results. In createReader the user's argument string is edited first for the service tier and
 * context window placeholders. It is then expanded into a command. Unless a property disables
 * sandboxing, the command is checked for forbidden sandbox and approval options before this class
 * inserts its own. Every method that takes an AgentType first asserts that it was handed INSTANCE.
 */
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CodexAgentBackend
  implements ResultConverter, ConversionResult, AgentType, AgentStore, AgentStorage, AgentRunner
{
  /**
   * Sole instance, since the constructor is private; assertSelf compares incoming agent types
   * against it by identity.
   */
  public static final CodexAgentBackend INSTANCE = new CodexAgentBackend();
  /**
   * Read again on each call to isSandboxingDisabled, so validation and launches follow the
   * property's current value.
   */
  private static final BooleanProperty DISABLE_SANDBOXING_PROP = new DisableSandboxingDesc();

  /**
   * Offered as choices by getReasoningEfforts; the default effort "xhigh" is among them.
   */
  private static final List<String> REASONING_EFFORTS = List.of("minimal", "low", "medium", "high", "xhigh", "max", "ultra");

  private static final List<String> SERVICE_TIERS = List.of("auto", "default", "flex", "priority");

  /**
   * Context window sizes offered as choices; the selected one replaces the contextWindow
   * placeholder in applyContextWindow.
   */
  private static final List<Integer> CONTEXT_WINDOWS = List.of(128000, 1050000);

  /**
   * Both presets set only model and effort; their service tier and context window are null.
   */
  private static final List<AgentPreset> BUILTIN_PRESETS = List.of(
      new AgentPreset("balanced", "Balanced",
          new ModelSettings("gpt-6-luna", "xhigh", null, null)),
      new AgentPreset("deep-reasoning", "Deep Reasoning",
          new ModelSettings("gpt-6.2-sol", "max", null, null)));

  /**
   * Compared against the whole text of stderr items by isStderrNoise, so only exact matches count
   * as noise.
   */
  private static final Set<String> STDIN_PROMPT_MESSAGES = Set.of("Reading prompt from stdin...",
      "Reading additional input from stdin...");

  /**
   * Matched by filterNoiseLine against the start of a stdout line after leading whitespace; each
   * prefix includes the opening of "params", so a method name that only shares a stem with these
   * does not match.
   */
  private static final List<String> IGNORED_NOTIFICATION_PREFIXES = List.of("{\"method\":\"turn/diff/updated\",\"params\":",
      "{\"method\":\"item/commandExecution/outputDelta\",\"params\":",
      "{\"method\":\"item/agentMessage/delta\",\"params\":");

  /**
   * A stateless method reference, shared by every caller of getNotificationFilter.
   */
  private static final OutputFilter notificationFilter = CodexAgentBackend::filterNoiseLine;

  static boolean isSandboxingDisabled() {
    return DISABLE_SANDBOXING_PROP.getValue();
  }

  /**
   * Checks the argument string as typed in the settings, before any executable is prepended; when
   * sandboxing is disabled nothing is checked. A "-c" without a value throws ParseException, and a
   * restricted key or flag throws IOException.
   */
  static void validateConfigArguments(final @NotNull String arguments) throws IOException, ParseException {
    if (isSandboxingDisabled()) {
      return;
    }
    final List<String> tokens = CommandTokenizer.tokenize(arguments, CommandTokenizer::placeholder, null);
    // user-entered arguments contain no executable, so validation starts at the first token
    validateConfigArgs(tokens, 0);
  }

  @NotNull
  static String sandboxPermissions(@NotNull Path repositoryGitDir, boolean networkAccess) {
    // Builds the permissions profile that addSandboxArgs selects through default_permissions: it
    // extends ':workspace', makes the workspace roots and the Git directory writable, and sets
    // network access. For /repo/.git without network the result is
    // permissions.norterex-repository={extends=':workspace',filesystem={':workspace_roots'={'.'='write'},'/repo/.git'='write'},network={enabled=false}}.
    // The path is made absolute and normalized, as CodexProcess.isInGitDir also does before
    // comparing.
    return "permissions.norterex-repository={extends=':workspace',filesystem={':workspace_roots'={'.'='write'}," +
        quoteLiteral(repositoryGitDir.toAbsolutePath().normalize().toString()) + "='write'},network={enabled=" +
        networkAccess + "}}";
  }

  @NotNull
  static String quoteLiteral(final @NotNull String value) {
    // A value without a single quote is wrapped in single quotes with no escaping, so /repo/.git
    // becomes '/repo/.git'. One that contains a single quote, such as /it's/.git, cannot be
    // written that way and goes to quoteBasicString instead, giving "/it's/.git".
    return value.indexOf('\'') < 0 ? "'" + value + "'" : quoteBasicString(value);
  }

  @NotNull
  static String quoteBasicString(final @NotNull String value) {
    // The initial capacity covers the two quotes; escapes grow the builder as needed.
    final StringBuilder quoted = new StringBuilder(value.length() + 2);
    quoted.append('"');
    for (int i = 0; i < value.length(); i++) {
      final char ch = value.charAt(i);
      switch (ch) {
        case '"' -> quoted.append("\\\"");
        case '\\' -> quoted.append("\\\\");
        case '\b' -> quoted.append("\\b");
        case '\f' -> quoted.append("\\f");
        case '\n' -> quoted.append("\\n");
        case '\r' -> quoted.append("\\r");
        case '\t' -> quoted.append("\\t");
        default -> {
          if (ch <= 31 || ch == 127) {
            quoted.append(String.format(Locale.ROOT, "\\u%04X", (int)ch));
          } else {
            quoted.append(ch);
          }
        }
      }
    }
    return quoted.append('"').toString();
  }

  private CodexAgentBackend() {
  }

  @Override
  @NotNull
  public String getName() {
    return "codex";
  }

  @Override
  public void saveSettings(final @NotNull AgentType agentType, final @NotNull AgentConfig config) {
    // Only checks that the type is this backend and that config is non-null; nothing is written.
    assertSelf(agentType);
    Checks.notNull(config);
  }

  @Override
  @NotNull
  public AgentConfig createAgent(final @NotNull AgentType agentType, final @NotNull ConfigNode configNode,
      final @NotNull Path workingDirectory, final @NotNull ModelSettings settings) {
    assertSelf(agentType);
    return new CodexAgent(agentType, this, configNode, workingDirectory, settings);
  }

  @Override
  @NotNull
  public ConfigNode loadConfig(final @NotNull AgentType agentType, final @NotNull ConfigNode configNode) {
    assertSelf(agentType);
    // Settings live under a child node named "codex", which is created on first use.
    return configNode.getOrCreateChild(CodexAgentBackend.INSTANCE.getName());
  }

  @Override
  @NotNull
  public Path resolvePath(final @NotNull AgentType agentType, final @NotNull Path path) {
    assertSelf(agentType);
    // For example, /repo resolves to /repo/codex.md.
    return resolveCodexFile(path);
  }

  @Override
  @NotNull
  public ModelSettings getDefaultOverrides(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    // The defaults are model "gpt-6.2-sol" and effort "xhigh", with no service tier and no context
    // window.
    return new ModelSettings(getDefaultModel(), getDefaultEffort(), null, null);
  }

  @Override
  @NotNull
  public List<AgentPreset> getBuiltinPresets(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    return CodexAgentBackend.BUILTIN_PRESETS;
  }

  @Override
  @NotNull
  public List<String> getReasoningEfforts(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    return getReasoningEfforts();
  }

  @Override
  @NotNull
  public List<String> getServiceTiers(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    return getServiceTiers();
  }

  @Override
  @NotNull
  public List<Integer> getContextWindows(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    return getContextWindows();
  }

  @Override
  @NotNull
  public String resolveEffort(final @NotNull AgentType agentType, final @Nullable String requestedEffort) {
    assertSelf(agentType);
    // A null or blank request, such as "  ", falls back to "xhigh". Any other value is returned
    // unchanged, even one not listed in REASONING_EFFORTS.
    if (requestedEffort == null || requestedEffort.isBlank()) {
      return getDefaultEffort();
    }
    return requestedEffort;
  }

  @Override
  @Nullable
  public String resolveServiceTier(final @NotNull AgentType agentType, final @Nullable String serviceTier) {
    assertSelf(agentType);
    final String normalized = NullableStrings.normalize(serviceTier);
    // After normalizing, both null and "default" mean no explicit tier and are returned as null;
    // "flex" stays "flex".
    if (normalized == null || "default".equals(normalized)) {
      return null;
    }
    return normalized;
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
    // For example, C:\tools\codex becomes C:/tools/codex; paths without backslashes pass through
    // unchanged.
    return path.toString().replace('\\', '/');
  }

  @Override
  @NotNull
  public Map<String, String> getEnvironment(final @NotNull AgentType agentType, final @NotNull EnvironmentContext context) {
    assertSelf(agentType);
    // Codex runs get no extra environment variables.
    return Map.of();
  }

  @Override
  @NotNull
  public AgentSession createReader(final @NotNull AgentType agentType, final @NotNull LaunchRequest request,
      final @NotNull AgentRunListener listener) throws IOException, ParseException {
    assertSelf(agentType);
    // The request's backend is cast to CodexAgent, so any other type fails here with
    // ClassCastException.
    final CodexAgent agent = (CodexAgent)request.getBackend();
    if (agent.getExecutable() == null) {
      throw new IOException("Codex executable is not configured.");
    }
    final String requestedThreadId;
    // NEW starts a fresh thread, and RESUME needs the stored session id as the thread to continue;
    // any other launch mode is rejected.
    switch (request.getLaunchMode()) {
      case NEW -> {
        requestedThreadId = null;
      }
      case RESUME -> {
        requestedThreadId = requireThreadId(request.getSessionId());
      }
      default -> throw new MatchException(null, null);
    }
    final String input = request.getInput();
    final Integer contextWindow = request.getModelSettings().getContextWindow();
    // The arguments are edited in two steps: first the service tier option is removed when the
    // tier is default, then the context window placeholder is filled or removed. The result is
    // what AgentLaunch expands into the command.
    final String argumentsWithoutContext = agent.argumentsOrEmpty();
    final String argumentsWithServiceTier = applyServiceTier(argumentsWithoutContext,
        request.getModelSettings().getServiceTier());
    final String argumentsWithContext = applyContextWindow(argumentsWithServiceTier, contextWindow);
    // When the tier is default, the request passed to buildCommand carries the literal "default"
    // in place of a null or blank tier.
    final LaunchRequest processRequest = isDefaultValue(request.getModelSettings().getServiceTier())
        ? withServiceTier(request, "default")
        : request;
    final List<String> command = AgentLaunch.buildCommand(processRequest, argumentsWithContext, this);
    final List<String> processCommand;
    final String workingDirectory;
    final Path repositoryGitDir;
    if (!isSandboxingDisabled()) {
      // Validation runs on the expanded command, skipping the executable. It runs before
      // applySandboxArgs because the options inserted there use the very keys it rejects.
      CodexAgentBackend.validateConfigArgs(command);
      final SandboxMode sandboxing = agent.getSandboxing();
      // Write-restricted modes need a managed worktree and the repository's common Git directory,
      // because the permissions profile grants write access to exactly that directory.
      if (sandboxing.restrictsWrites() && !agent.isUseManagedWorktree()) {
        throw new IOException("Codex sandboxing requires a dedicated NorteRex worktree.");
      }
      final Path sessionGitDir = request.getRepositoryCommonRoot();
      if (sandboxing.restrictsWrites() && sessionGitDir == null) {
        throw new IOException("Codex sandboxing requires a repository Git directory.");
      }
      processCommand = applySandboxArgs(command, sandboxing, sessionGitDir);
      // With writes restricted, the process runs in the repository root and the Git directory is
      // handed on for approval decisions. Otherwise a custom working directory may be used, and
      // CodexProcess, given no Git directory, declines every approval.
      if (sandboxing.restrictsWrites()) {
        workingDirectory = request.getRepositoryRoot().toString();
        repositoryGitDir = Checks.notNull(sessionGitDir);
      } else {
        workingDirectory = resolveWorkingDir(request, agent);
        repositoryGitDir = null;
      }
    } else {
      processCommand = command;
      workingDirectory = resolveWorkingDir(request, agent);
      repositoryGitDir = null;
    }
    // The prompt goes both to the launch and to the session options, from which CodexProcess sends
    // it in turn/start.
    final PreparedLaunch process = new PreparedLaunch(processCommand, request.getRepositoryRoot(), "",
        input, Map.of());
    // Model and effort from the request win over the agent's resolved values. A default service
    // tier is passed as null, so CodexProcess leaves serviceTier out of turn/start.
    return new CodexProcess(process, listener,
        new CodexSessionOptions(workingDirectory, input,
            request.getModelSettings().getModel() != null ? request.getModelSettings().getModel() : agent.getResolvedModel(),
            request.getModelSettings().getReasoningEffort() != null ? request.getModelSettings().getReasoningEffort() : agent.getResolvedReasoningEffort(),
            isDefaultValue(request.getModelSettings().getServiceTier()) ? null : request.getModelSettings().getServiceTier(), requestedThreadId),
        repositoryGitDir);
  }

  @Override
  @NotNull
  public String sessionTitle(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    return getDisplayName();
  }

  @Override
  @NotNull
  public String sessionLabel(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    return getEffortLabel();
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
    return CodexAgentBackend.notificationFilter;
  }

  @Override
  @NotNull
  public Transcript fromList(final @NotNull List<?> messages) {
    return CodexTranscripts.toTranscript(messages);
  }

  @Override
  @NotNull
  public TranscriptDescriptor toDescriptor(final @Nullable String serializedDescriptor) {
    return CodexTranscripts.toDescriptor(serializedDescriptor);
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
    return TranscriptFilters.apply(transcript, filter);
  }

  @Override
  public boolean isStderrNoise(final @NotNull TranscriptItem item) {
    return item.getChannel() == OutputChannel.STDERR && CodexAgentBackend.STDIN_PROMPT_MESSAGES.contains(item.getText());
  }

  @Override
  @NotNull
  public ConversionResult convert(final @NotNull AgentType agentType) {
    assertSelf(agentType);
    // The backend serves as its own conversion result.
    return this;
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
    // This is also the model of the deep-reasoning preset.
    return "gpt-6.2-sol";
  }

  @NotNull
  private List<String> getServiceTiers() {
    return CodexAgentBackend.SERVICE_TIERS;
  }

  @NotNull
  private List<Integer> getContextWindows() {
    return CodexAgentBackend.CONTEXT_WINDOWS;
  }

  @NotNull
  private Path resolveCodexFile(final @NotNull Path file) {
    return file.resolve("codex.md");
  }

  @NotNull
  private String getDefaultEffort() {
    return "xhigh";
  }

  @NotNull
  private List<String> getReasoningEfforts() {
    return CodexAgentBackend.REASONING_EFFORTS;
  }

  @NotNull
  private static String resolveWorkingDir(final @NotNull LaunchRequest request, final CodexAgent agent) {
    // A non-blank custom directory wins; an empty or blank one falls back to the repository root.
    return !agent.getCustomWorkingDirectory().isBlank() ? agent.getCustomWorkingDirectory() : request.getRepositoryRoot().toString();
  }

  @NotNull
  private static String applyContextWindow(final @NotNull String arguments,
      final @Nullable Integer contextWindow) throws IOException {
    // With no window set, the whole option "-c model_context_window=<placeholder>" is deleted. A
    // placeholder used anywhere else cannot be deleted that way and causes the error. With 128000
    // set, every occurrence of the placeholder becomes 128000.
    final String placeholder = CommandTokenizer.placeholder("contextWindow");
    if (contextWindow == null) {
      final String withoutContextWindow = arguments.replace("-c model_context_window=" + placeholder, "");
      if (withoutContextWindow.contains(placeholder)) {
        throw new IOException("Codex context window is not configured.");
      }
      return withoutContextWindow;
    }
    return arguments.replace(placeholder, Integer.toString(contextWindow.intValue()));
  }

  @NotNull
  private static String applyServiceTier(final @NotNull String arguments,
      final @Nullable String serviceTier) {
    // Only a default tier removes the exact "-c service_tier=" option together with its
    // placeholder; any other tier leaves the string untouched.
    if (!isDefaultValue(serviceTier)) {
      return arguments;
    }
    return arguments.replace("-c service_tier=" + CommandTokenizer.placeholder("serviceTier"), "");
  }

  private static boolean isDefaultValue(final @Nullable String value) {
    // For example, null, "", "  " and " default " all count as default. "Default" does not,
    // because the comparison is case-sensitive.
    return value == null || value.isBlank() || "default".equals(value.trim());
  }

  @NotNull
  private static List<String> applySandboxArgs(final @NotNull List<String> command,
      final @NotNull SandboxMode sandboxing, final @Nullable Path repositoryGitDir) throws IOException {
    // NO_SANDBOX only adds approval defaults. Both write-restricted modes add the full profile and
    // differ only in network access.
    return switch (sandboxing) {
      case NO_SANDBOX -> CodexAgentBackend.withApprovalDefaults(command);
      case WRITE_RESTRICTED_NO_NETWORK, WRITE_RESTRICTED -> addSandboxArgs(command,
          Checks.notNull(repositoryGitDir), sandboxing.allowsNetwork());
    };
  }

  @NotNull
  private static List<String> withApprovalDefaults(final @NotNull List<String> command) {
    // The options are inserted just before "app-server", so [codex, app-server, --stdio] becomes
    // [codex, -c, approval_policy='on-request', -c, approvals_reviewer='auto_review', app-server,
    // --stdio]. An index of -1 (absent) or 0 (first position) returns the command unchanged.
    final int appServerIndex = command.indexOf("app-server");
    if (appServerIndex < 1) {
      return command;
    }
    final List<String> withDefaults = new ArrayList<>(command);
    withDefaults.add(appServerIndex, "-c");
    withDefaults.add(appServerIndex + 1, "approval_policy='on-request'");
    withDefaults.add(appServerIndex + 2, "-c");
    withDefaults.add(appServerIndex + 3, "approvals_reviewer='auto_review'");
    // The changed command is returned as an unmodifiable copy.
    return List.copyOf(withDefaults);
  }

  @NotNull
  private static List<String> addSandboxArgs(final @NotNull List<String> command,
      final @NotNull Path repositoryGitDir, final boolean networkAccess) throws IOException {
    final List<String> sandboxed = new ArrayList<>(command);
    final int appServerIndex = sandboxed.indexOf("app-server");
    // Unlike withApprovalDefaults, a command without "app-server" after the executable is an error
    // here, because the restrictions could not be applied.
    if (appServerIndex < 1) {
      throw new IOException("Codex sandboxing requires a native app-server command. " +
          "Disable sandboxing for a custom launcher.");
    }
    // Ten tokens, as five "-c" pairs, are inserted in order before "app-server". The
    // default_permissions value names the profile that sandboxPermissions defines.
    sandboxed.add(appServerIndex, "-c");
    sandboxed.add(appServerIndex + 1, "features.request_permissions_tool=true");
    sandboxed.add(appServerIndex + 2, "-c");
    sandboxed.add(appServerIndex + 3, "approval_policy='on-request'");
    sandboxed.add(appServerIndex + 4, "-c");
    sandboxed.add(appServerIndex + 5, "approvals_reviewer='user'");
    sandboxed.add(appServerIndex + 6, "-c");
    sandboxed.add(appServerIndex + 7, "default_permissions='norterex-repository'");
    sandboxed.add(appServerIndex + 8, "-c");
    sandboxed.add(appServerIndex + 9, sandboxPermissions(repositoryGitDir, networkAccess));
    return List.copyOf(sandboxed);
  }

  // the first token of a full command is the executable and is skipped
  private static void validateConfigArgs(final @NotNull List<String> tokens) throws IOException, ParseException {
    validateConfigArgs(tokens, 1);
  }

  private static void validateConfigArgs(final @NotNull List<String> tokens, final int startIndex) throws IOException, ParseException {
    // Each token is visited once. The value after -c or --config is consumed by ++index, so it is
    // not also checked as a flag.
    for (int index = startIndex; index < tokens.size(); ++index) {
      final String token = tokens.get(index);
      if ("-c".equals(token) || "--config".equals(token)) {
        if (index + 1 >= tokens.size()) {
          // The ParseException offset is the index of the option token that has no value.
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
    final int separatorIndex = entry.indexOf('=');
    // Only the text before the first '=' is compared, after trimming. So " sandbox_mode = x" gives
    // "sandbox_mode", restricted by the sandbox_ prefix; "permissions.a.b=1" is restricted by the
    // permissions. prefix; "model=x" passes.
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
    // Rejects the exact flags and their =value forms, and also any token that contains
    // danger-full-access anywhere, such as --foo=danger-full-access.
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
  private static LaunchRequest withServiceTier(final @NotNull LaunchRequest request,
      final @NotNull String serviceTier) {
    // Copies every field of the request, replacing only the service tier inside the model
    // settings.
    final ModelSettings originalSettings = request.getModelSettings();
    return new LaunchRequest(request.getBackend(), request.getRepositoryRoot(),
        request.getRepositoryCommonRoot(), request.getRunSettings(), request.getRepositoryPath(),
        new ModelSettings(originalSettings.getModel(), originalSettings.getReasoningEffort(), serviceTier,
            originalSettings.getContextWindow()),
        request.getPerRunOptions(), request.isNotifyOnFinish(), request.getLaunchMode(), request.getSessionId(), request.getEnvironmentId());
  }

  // drops high-volume streaming notifications from stdout
  @Nullable
  private static TranscriptItem filterNoiseLine(final @NotNull TranscriptItem msg) {
    // Stderr and other channels pass through untouched; returning null drops the line.
    if (msg.getChannel() != OutputChannel.STDOUT) {
      return msg;
    }
    final String text = msg.getText();
    int index = 0;
    // Leading whitespace is skipped by index, without copying, so an indented
    // "{\"method\":\"item/agentMessage/delta\",\"params\":..." line is dropped as well.
    while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
      ++index;
    }
    for (final String prefix : CodexAgentBackend.IGNORED_NOTIFICATION_PREFIXES) {
      if (text.startsWith(prefix, index)) {
        return null;
      }
    }
    return msg;
  }

  @NotNull
  private static String requireThreadId(final @Nullable String threadId) throws IOException {
    // Blank ids count as missing, just as null does.
    if (threadId == null || threadId.isBlank()) {
      throw new IOException("Codex thread ID is missing for this resumed Agent session.");
    }
    return threadId;
  }

  private static void assertSelf(final @NotNull AgentType type) {
    // Compares by identity, so only the singleton passes.
    Checks.assertTrue(type == CodexAgentBackend.INSTANCE);
  }
}
