/*
 * Builds and drives the Codex integration settings page. createControl creates every field
 * prefilled from the CodexAgent, groups the dependent controls under the enable checkbox and lays
 * them out in four sections; setModel then binds the same fields to a Section. refresh validates
 * the entered values and writes them back to the agent only after every check has passed, so a
 * SettingsValidationException leaves the agent unchanged. onShown, which the Auto-Configure button
 * also calls, submits an AutoDetectTask to the task runner. applyConfigWithConfirm copies a
 * detection result into the fields, not into the agent, so the agent only changes at the next
 * refresh. setModel and onShown need createControl to have run first; refresh returns early when
 * it has not.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CodexSettingsPanel implements AgentView {
  /**
   * Source of the initial field values and the only object refresh writes to.
   */
  @NotNull
  private final CodexAgent agent;

  @NotNull
  final ParentWindow parentWindow;

  /**
   * Built from the executor handed to the constructor; onShown submits auto-detection through it.
   */
  @NotNull
  private final BackgroundTaskRunner taskRunner;

  /**
   * Null until createControl runs; refresh uses that null to detect a panel whose controls were
   * never built.
   */
  private CheckboxField enableCheckbox;
  private CheckboxField dedicatedWorktreeCheckbox;
  private ChoiceCombo sandboxModeCombo;

  /**
   * Package-visible plain Button, so setModel adds it to the section directly instead of binding
   * it; onShown requires it to exist.
   */
  Button autoConfigureButton;
  private ExecutablePathField pathField;
  private VariablesTextField argumentsField;
  private TextField workingDirectoryField;
  private VariablesTextField cleanupArgumentsField;
  private ComboTextField modelField;
  private ComboTextField reasoningEffortField;
  private ComboTextField serviceTierField;
  private ComboTextField contextWindowField;

  public CodexSettingsPanel(@NotNull CodexAgent agent, @NotNull Executor taskExecutor, @NotNull ParentWindow parentWindow) {
    this.agent = agent;
    this.parentWindow = parentWindow;
    this.taskRunner = new BackgroundTaskRunner(taskExecutor);
  }

  @Override
  public void createControl(@NotNull Composite parent) {
    // Checked state mirrors the agent's enabled flag; the label takes the backend's display name.
    enableCheckbox = new CheckboxField("Enable " + getCliName() + " integration (will be available in Graph popup menus)", parent);
    enableCheckbox.setChecked(this.agent.isEnabled());

    pathField = ExecutablePathField.create("Path", createExecutableChooser(), this.parentWindow, parent);
    pathField.getControl().setVisibleLength(25);
    pathField.setPath(this.agent.getExecutable());

    argumentsField = new VariablesTextField("Arguments", "Variables", parent);
    argumentsField.getControl().setVisibleLength(25);
    argumentsField.setText(this.agent.argumentsOrEmpty());
    // The main arguments offer the contextWindow variable in their suggestion menu, while the
    // cleanup arguments field below does not, matching what validateArguments accepts for each.
    argumentsField.setMenuPopulator(menu -> attachVariableSuggestions(menu, this.argumentsField, true));

    dedicatedWorktreeCheckbox = new CheckboxField("Run " + getCliName() + " in a dedicated NorteRex worktree", parent);
    dedicatedWorktreeCheckbox.setChecked(this.agent.isUseManagedWorktree());

    // Clicking calls onShown, so the button restarts auto-detection.
    autoConfigureButton = Buttons.create(new AutoConfigureAction(this,"Auto-Configure"), parent);

    modelField = new ComboTextField("Model", parent);
    modelField.setMinWidth(10);
    modelField.setChoices(this.agent.getModelChoices(), this.agent.getResolvedModel());

    reasoningEffortField = new ComboTextField(getEffortLabel(), parent);
    reasoningEffortField.setMinWidth(10);
    reasoningEffortField.setChoices(this.agent.getReasoningEfforts(), this.agent.getResolvedReasoningEffort());

    serviceTierField = new ComboTextField("Service Tier", parent);
    serviceTierField.setMinWidth(10);
    // Null and the literal "default" both preselect the "<default>" entry, which
    // serviceTierOptions puts first in place of "default".
    serviceTierField.setChoices(serviceTierOptions(), normalizeServiceTier(this.agent.getResolvedServiceTier()));

    contextWindowField = new ComboTextField("Context Window", parent);
    contextWindowField.setMinWidth(10);

    // Choices are "<default>" followed by the agent's sizes with grouping commas, e.g. 128000
    // becomes "128,000"; a null stored size preselects "<default>".
    List<String> contextWindowChoices = new ArrayList<>();
    contextWindowChoices.add("<default>");
    contextWindowChoices.addAll(
      this.agent.getContextWindows().stream()
        .map(CodexSettingsPanel::formatContextWindow)
        .toList());
    contextWindowField.setChoices(contextWindowChoices, formatContextWindow(this.agent.getContextWindow()));

    // Each item shows the mode's description and carries the SandboxMode itself, which refresh
    // casts back from getSelected.
    sandboxModeCombo = new ChoiceCombo(null, parent);
    for (SandboxMode sandbox : SandboxMode.values()) {
      sandboxModeCombo.addItem(sandbox.getDescription(), sandbox);
    }
    sandboxModeCombo.select(this.agent.getSandboxing());

    // When the backend disables sandboxing, the combo is disabled and kept out of the enablement
    // group below, so the enable checkbox does not manage it; refresh and applyConfig also leave
    // the sandbox setting alone in that case.
    boolean sandboxingDisabled = CodexAgentBackend.isSandboxingDisabled();
    // Wrap width is 600 multiplied by the parent's font scale factor.
    Control disclaimer = LabelFactory.createLabel("*Sandboxing is provided on a best-effort basis. For stronger isolation guarantees, run Codex in a dedicated container.* These options rely on the underlying sandboxing mechanisms provided by Codex. These mechanisms evolve rapidly, and their behavior, availability, and effectiveness may depend on your operating system, the installed Codex version, and other environment-specific factors. If you use these options, verify regularly that sandboxing continues to work as expected in your environment.",
      UiServices.getTheme().getForeground(), 600 * FontMetrics.getScaleFactor(parent), parent, LabelStyle.DEFAULT_STYLE);

    workingDirectoryField = TextField.create("Working Directory", parent);
    workingDirectoryField.setEditable();
    workingDirectoryField .setVisibleLength(25);
    workingDirectoryField.setText(this.agent.getCustomWorkingDirectory());

    cleanupArgumentsField = new VariablesTextField("Cleanup Arguments", "Variables", parent);
    cleanupArgumentsField.getControl().setVisibleLength(25);
    cleanupArgumentsField.setText(this.agent.getCleanupArguments());
    cleanupArgumentsField.setMenuPopulator(menu -> attachVariableSuggestions(menu, this.cleanupArgumentsField, false));

    // Every control below the enable checkbox is collected here in display order and grouped under
    // that checkbox; the Auto-Configure button is not part of the group.
    List<EnablementTarget> children = new ArrayList<>();
    children.add(EnablementGroup.wrap(pathField));
    children.add(EnablementGroup.wrap(argumentsField));
    children.add(EnablementGroup.wrap(dedicatedWorktreeCheckbox));
    children.add(EnablementGroup.wrap(modelField));
    children.add(EnablementGroup.wrap(reasoningEffortField));
    children.add(EnablementGroup.wrap(serviceTierField));
    children.add(EnablementGroup.wrap(contextWindowField));
    if (sandboxingDisabled) {
      sandboxModeCombo.setEnabled(false);
    }
    else {
      children.add(EnablementGroup.wrap(sandboxModeCombo));
    }
    children.add(EnablementGroup.wrap(disclaimer));
    children.add(EnablementGroup.wrap(workingDirectoryField));
    children.add(EnablementGroup.wrap(cleanupArgumentsField));
    EnablementGroup.group(enableCheckbox, children.toArray(new EnablementTarget[0]));

    // Outer grid has an indent column, a fill column, a spacer and a natural-width column; the
    // checkbox starts at column 0 and the button takes column 3 of the same row through
    // currentRow.
    SettingsPanelLayout layout = SettingsPanelLayout.create(parent);
    layout.addIndentColumn();
    layout.addFillColumn();
    layout.addSpacerColumn();
    layout.addNaturalColumn();

    layout.place(this.enableCheckbox, layout.addRow(), 0, 1, 2);
    layout.place(autoConfigureButton, layout.currentRow(), 3);

    layout.addSmallGap();

    layout.place(
      FieldStack.create(parent)
        .add(pathField)
        .addGap()
        .add(argumentsField)
        .addLargeGap()
        .add(dedicatedWorktreeCheckbox)
        .build(),
      layout.addRow(), 1, 1, 3);

    layout.addSectionGap();

    layout.heading("Defaults", layout.addRow(), 0, 1, 4, UiServices.getTheme().getHeading());
    layout.addSmallGap();

    // Nested grid holds two label, gap and field triples separated by a spacer, giving two
    // settings per row; each ComboTextField goes in a label column (0 or 4) and its control in the
    // fill column two to the right.
    SettingsPanelLayout defaultsLayout = new SettingsPanelLayout(parent);
    defaultsLayout.addNaturalColumn();
    defaultsLayout.addGapColumn();
    defaultsLayout.addFillColumn();
    defaultsLayout.addSpacerColumn();
    defaultsLayout.addNaturalColumn();
    defaultsLayout.addGapColumn();
    defaultsLayout.addFillColumn();

    int modelRow = defaultsLayout.addRow();
    defaultsLayout.place(modelField, modelRow, 0);
    defaultsLayout.place(modelField.getControl(), modelRow, 2, CellAlignment.CENTER, CellAlignment.FILL);
    defaultsLayout.place(reasoningEffortField, modelRow, 4);
    defaultsLayout.place(reasoningEffortField.getControl(), modelRow, 6, CellAlignment.CENTER, CellAlignment.FILL);

    defaultsLayout.addSmallGap();

    int tierRow = defaultsLayout.addRow();
    defaultsLayout.place(serviceTierField, tierRow, 0);
    defaultsLayout.place(serviceTierField.getControl(), tierRow, 2, CellAlignment.CENTER, CellAlignment.FILL);
    defaultsLayout.place(contextWindowField, tierRow, 4);
    defaultsLayout.place(contextWindowField.getControl(), tierRow, 6, CellAlignment.CENTER, CellAlignment.FILL);

    // The nested grid is placed as one cell of a new outer row, starting at column 1 next to the
    // indent.
    layout.place(defaultsLayout, layout.addRow(), 1, 1, 3);

    layout.addSectionGap();

    layout.heading("Sandboxing", layout.addRow(), 0, 1, 4, UiServices.getTheme().getHeading());
    layout.addSmallGap();

    layout.place(
      FieldStack.create(parent)
        .add(disclaimer)
        .addGap()
        .add(sandboxModeCombo)
        .build(),
      layout.addRow(), 1, 1, 3);

    layout.addSectionGap();

    layout.heading("Custom containerized Codex (leave unchanged when using native Codex)", layout.addRow(), 0, 1, 4, UiServices.getTheme().getHeading());
    layout.addSmallGap();

    layout.place(
      FieldStack.create(parent)
        .add(this.workingDirectoryField)
        .addGap()
        .add(this.cleanupArgumentsField)
        .build(),
      layout.addRow(), 1, 1, 3);
  }

  @Override
  public void setModel(@NotNull Section section) {
    // Binds the fields in page order; every field is still null before createControl.
    this.enableCheckbox.bindTo(section);
    this.pathField.bindTo(section);
    this.argumentsField.bindTo(section);
    this.dedicatedWorktreeCheckbox.bindTo(section);
    section.add(this.autoConfigureButton);
    this.modelField.bindTo(section);
    this.reasoningEffortField.bindTo(section);
    this.serviceTierField.bindTo(section);
    this.contextWindowField.bindTo(section);

    // Bound even when sandboxing is disabled and the combo is greyed out.
    this.sandboxModeCombo.bindTo(section);
    this.workingDirectoryField.bindTo(section);
    this.cleanupArgumentsField.bindTo(section);
  }

  @Override
  public void refresh() throws SettingsValidationException {
    // No controls were created, so there is nothing to read or save.
    if (this.enableCheckbox == null) {
      return;
    }
    // Turning the integration off only clears the enabled flag; the other stored settings stay as
    // they were and no field is validated.
    if (!this.enableCheckbox.isChecked()) {
      this.agent.setEnabled(false);
      return;
    }

    // A null text counts as no path entered.
    String path = pathField.getText();
    if (path == null) {
      throw new SettingsValidationException(pathField.getControl(), "sgAiCodexCliMissingPath",
               "Please specify the " + getCliName() + " executable or launcher path.",
               "Enable " + getCliName() + " integration only after configuring the local executable or launcher path.");
    }

    // A null result means the text could not be turned into a path.
    Path resolvedPath = pathField.getPath(false);
    if (resolvedPath == null) {
      throw new SettingsValidationException(pathField.getControl(), "sgAiCodexCliInvalidPath",
               "Please specify a valid " + getCliName() + " executable or launcher.",
               "Use either an existing local executable or launcher path, or a command name resolved from PATH, such as 'powershell.exe'.");
    }
    // The file check applies only when a location was typed; a bare command name such as
    // "powershell.exe" is accepted as is and left to PATH lookup.
    if (isPathSpecified(path, resolvedPath) && !Files.isRegularFile(resolvedPath)) {
      throw new SettingsValidationException(pathField.getControl(), "sgAiCodexCliMissingBinary",
               "The specified " + getCliName() + " executable path does not exist.",
               "Use either an existing local executable or launcher path, or a command name resolved from PATH, such as 'powershell.exe'.");
    }

    // Main arguments are required and may use contextWindow; cleanup arguments below are optional,
    // checked only when non-blank, and may not use it.
    String arguments = argumentsField.getText();
    if (arguments.isBlank()) {
      throw new SettingsValidationException(argumentsField.getControl(), "sgAiCodexMissingArguments",
               "Please specify the Codex arguments.",
               "Specify the arguments required by your native Codex executable or launcher. Auto-Detect can fill in the native Codex arguments.");
    }
    validateArguments(argumentsField, arguments, true);

    String cleanupArguments = cleanupArgumentsField.getText();
    if (!cleanupArguments.isBlank()) {
      validateArguments(cleanupArgumentsField, cleanupArguments, false);
    }

    // Parsed before any setter runs, like every check above, so a validation error never leaves
    // the agent half updated.
    Integer explicitContextWindow = parseContextWindow();

    this.agent.setEnabled(true);
    this.agent.setExecutable(resolvedPath);
    this.agent.setArguments(arguments);
    this.agent.setCustomWorkingDirectory(workingDirectoryField.getText());
    this.agent.setCleanupArguments(cleanupArguments);
    // Model and effort pass through normalizeIfChanged against the agent's stored value, whereas
    // service tier and context window are written as explicit overrides or null.
    this.agent.setModel(normalizeIfChanged(modelField.getText(), this.agent.getModel()));
    this.agent.setReasoningEffort(normalizeIfChanged(reasoningEffortField.getText(), this.agent.getReasoningEffort()));
    this.agent.setServiceTier(normalizeOverride(serviceTierField.getText()));
    this.agent.setContextWindow(explicitContextWindow);
    this.agent.setUseManagedWorktree(dedicatedWorktreeCheckbox.isChecked());
    
    // Skipped when the backend disables sandboxing, so the stored mode is kept.
    if (!CodexAgentBackend.isSandboxingDisabled()) {
      this.agent.setSandboxing((SandboxMode)sandboxModeCombo.getSelected());
    }
  }

  @Override
  public void onShown() {
    // Refreshes the UI before checking that createControl has built the button; the check fails
    // when it has not.
    UiServices.refresh();
    Checks.notNull(this.autoConfigureButton);

    // Runs on every call, both when the page is shown and when the Auto-Configure button is
    // clicked.
    taskRunner.run(new AutoDetectTask(this), new TaskDescription("Auto-Configure"));
  }

  /**
   * Stops at the first failure across three stages: the text must tokenize, CodexAgentBackend must
   * accept it (an IOException there is reported as forbidden sandboxing or approval settings), and
   * every referenced variable must be a reserved agent key.
   */
  private void validateArguments(@NotNull VariablesTextField field, @NotNull String arguments, boolean allowContextWindow) throws SettingsValidationException {
    List<String> variableNames;
    try {
      variableNames = CommandTokenizer.variableNames(arguments);
    }
    catch (ParseException e) {
      throw new SettingsValidationException(field.getControl(), "sgAiCodexCliInvalidArguments",
               "Arguments definition is invalid.", e.getMessage());
    }

    try {
      CodexAgentBackend.validateConfigArguments(arguments);
    }
    catch (ParseException e) {
      throw new SettingsValidationException(field.getControl(), "sgAiCodexCliInvalidArguments",
               "Arguments definition is invalid.", e.getMessage());
    }
    catch (IOException e) {
      throw new SettingsValidationException(field.getControl(), "sgAiCodexCliSandboxingArguments",
               "Arguments must not contain Codex sandboxing or approval settings.", e.getMessage());
    }

    // LinkedHashSet drops repeated variables but keeps first-use order, so the error names the
    // earliest unsupported one; e.g. model, foo, bar reports foo.
    LinkedHashSet<String> variables = new LinkedHashSet<>(variableNames);
    LinkedHashSet<String> supportedVariables = new LinkedHashSet<>(this.agent.getReservedKeys());
    // Cleanup arguments may not reference contextWindow even though it is a reserved key.
    if (!allowContextWindow) {
      supportedVariables.remove("contextWindow");
    }
    variables.removeAll(supportedVariables);
    if (!variables.isEmpty()) {
      String variable = variables.iterator().next();
      throw new SettingsValidationException(field.getControl(), "sgAiCodexCliUnsupportedVariable",
               "Arguments contain unsupported variable " + CommandTokenizer.quote(variable) + ".",
               "Supported variables: " + supportedVariables(allowContextWindow)
                                       + ".");
    }
  }

  @Nullable
  private Integer parseContextWindow() throws SettingsValidationException {
    String text = contextWindowField.getText();
    // Null or "<default>" means no explicit size, stored as null.
    if (text == null || "<default>".equals(text)) {
      return null;
    }

    try {
      // Grouping commas from formatContextWindow are stripped, so "128,000" parses as 128000;
      // zero, negatives, non-numbers and values beyond int range all fall through to the error
      // below.
      int value = Integer.parseInt(text.replace(",", ""));
      if (value > 0) {
        return value;
      }
    }
    catch (NumberFormatException e) {
      // handled below
    }

    throw new SettingsValidationException(contextWindowField, "sgAiCodexInvalidContextWindow",
             "Please specify a positive context window size or select <default>.",
             "Enter the context window size in tokens, or select <default> to let Codex use the model default.");
  }

  @NotNull
  private List<String> serviceTierOptions() {
    // Puts "<default>" first and drops a literal "default" tier, which that entry already stands
    // for.
    List<String> options = new ArrayList<>();
    options.add("<default>");
    options.addAll(
      this.agent.getServiceTiers().stream()
        .filter(serviceTier -> !"default".equals(serviceTier))
        .toList());
    return options;
  }

  @NotNull
  private FileChooserSpec createExecutableChooser() {
    // On Windows the dialog filters to .exe, .bat and .cmd; elsewhere no filter is passed.
    return FileChooserSpec.create(Os.isWindows()
                                ? new FileTypeFilter("Executables (*.exe, *.bat, *.cmd)", "*.exe;*.bat;*.cmd")
                                : null, null,
                       "Select " + getCliName() + " Executable");
  }

  @NotNull
  final String getCliName() {
    return CodexAgentBackend.INSTANCE.getDisplayName();
  }

  @NotNull
  private String getEffortLabel() {
    return CodexAgentBackend.INSTANCE.getEffortLabel();
  }

  /**
   * Overwrites the fields only, not the agent: executable, arguments and model must be present in
   * the result, the container fields are cleared, tier and context window return to "<default>",
   * and sandboxing becomes WRITE_RESTRICTED_NO_NETWORK unless the backend disables it.
   */
  private void applyConfig(@NotNull CodexDetectionResult result) {
    this.enableCheckbox.setChecked(true);
    this.pathField.setPath(Checks.notNull(result.getExecutable()));
    this.argumentsField.setText(Checks.notNull(result.getArguments()));
    this.workingDirectoryField.setText("");
    this.cleanupArgumentsField.setText("");
    this.modelField.setValue(Checks.notNull(result.getModel()));
    this.reasoningEffortField.setValue(result.getReasoningEffort());
    this.serviceTierField.setValue("<default>");
    this.contextWindowField.setValue("<default>");

    if (!CodexAgentBackend.isSandboxingDisabled()) {
      this.sandboxModeCombo.select(SandboxMode.WRITE_RESTRICTED_NO_NETWORK);
    }
  }

  /**
   * When the result asks for confirmation, accepting applies it and then shows its message, while
   * declining only shows the message; a result that needs no confirmation is reported but never
   * applied.
   */
  void applyConfigWithConfirm(@NotNull CodexDetectionResult result) {
    if (result.shouldConfirm()) {
      ConfirmationHelper.confirm(parentWindow, () -> {
        applyConfig(result);
        showDetectionResult(result);
      }, () -> showDetectionResult(result));
    }
    else {
      showDetectionResult(result);
    }
  }

  private void showDetectionResult(@NotNull CodexDetectionResult result) {
    String message = result.getMessage();
    // Results without a message show nothing.
    if (message != null) {
      showDetectionMessage(result.getTitleKey(), Checks.notNull(message),
                           result.getDetails());
    }
  }

  /**
   * The exception message becomes the dialog details.
   */
  void reportAutoDetectFailure(@NotNull IOException e) {
    MessageDialogs.showError("sgAiCodexAutoDetectFailed", getCliName(),
                    "Failed to auto-detect Codex integration.", e.getMessage(),
                    false, this.parentWindow);
  }

  private void showDetectionMessage(@Nullable String titleKey, @NotNull String message, @Nullable String details) {
    MessageDialogs.showMessage(titleKey, getCliName(), message, details, false, this.parentWindow);
  }

  @NotNull
  private static String normalizeServiceTier(@Nullable String serviceTier) {
    // Maps null and the literal "default" to the "<default>" combo entry.
    return serviceTier == null || "default".equals(serviceTier) ? "<default>" : serviceTier;
  }

  @Nullable
  private static String normalizeOverride(@Nullable String value) {
    // The combo placeholder and the literal "default" both mean no override, stored as null.
    if (value == null || "<default>".equals(value) || "default".equals(value)) {
      return null;
    }
    return NullableStrings.normalize(value);
  }

  @NotNull
  private static String formatContextWindow(@Nullable Integer contextWindow) {
    // Locale.ROOT fixes the separator to a comma whatever the user locale, which is the character
    // parseContextWindow strips; e.g. 1048576 gives "1,048,576".
    return contextWindow == null ? "<default>" : String.format(Locale.ROOT, "%,d", contextWindow);
  }

  @Nullable
  private static String normalizeIfChanged(@Nullable String value, @NotNull String previous) {
    // Returns null when the normalized value equals previous, otherwise the normalized value; e.g.
    // previous "x" with field "x" gives null, with field "y" gives "y".
    String normalized = NullableStrings.normalize(value);
    return Objects.equals(normalized, previous) ? null : normalized;
  }

  // Whether the value names a location rather than a bare command resolved from PATH.
  private static boolean isPathSpecified(@NotNull String originalValue, @NotNull Path path) {
    // E.g. "/opt/tool/bin/tool" is absolute, "bin/tool" has a parent and "C:tool" has a colon,
    // while a bare "tool" matches none and returns false.
    return path.isAbsolute()
           || path.getParent() != null
           || originalValue.indexOf(':') >= 0;
  }

  /**
   * Offers the same variables that supportedVariables lists, with contextWindow only for the main
   * arguments.
   */
  private static void attachVariableSuggestions(@NotNull Menu menu, @NotNull VariablesTextField field, boolean includeContextWindow) {
    AgentSettingKeys.repositoryRootPath.attach(menu, field);
    AgentSettingKeys.model.attach(menu, field);
    AgentSettingKeys.reasoningEffort.attach(menu, field);
    AgentSettingKeys.serviceTier.attach(menu, field);
    if (includeContextWindow) {
      AgentSettingKeys.contextWindow.attach(menu, field);
    }
    AgentSettingKeys.sessionId.attach(menu, field);
    AgentSettingKeys.environmentId.attach(menu, field);
    AgentSettingKeys.agentConfigDir.attach(menu, field);
    AgentSettingKeys.agentExecutionBranch.attach(menu, field);
  }

  @NotNull
  private static String supportedVariables(boolean includeContextWindow) {
    // Lists the same keys under the same condition as attachVariableSuggestions; the text only
    // feeds the error details.
    return AgentSettingKeys.repositoryRootPathName + ", " + AgentSettingKeys.modelName + ", " + AgentSettingKeys.reasoningEffortName
           + ", " + AgentSettingKeys.serviceTierName
           + (includeContextWindow ? ", " + AgentSettingKeys.contextWindowName : "")
           + ", " + AgentSettingKeys.sessionIdName + ", " + AgentSettingKeys.environmentIdName
           + ", " + AgentSettingKeys.agentConfigDirName + ", " + AgentSettingKeys.agentExecutionBranchName;
  }
}
