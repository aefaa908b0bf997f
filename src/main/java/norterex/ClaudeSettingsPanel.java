/*
 * Builds its fields in createControl, loading them from the CliAgentConfig, and writes them back
 * in refresh only after every check passes; before createControl the fields are null and refresh
 * does nothing. The enable box governs the other four fields through EnablementGroup, and its
 * initial value is set after the group is built, so the Selection event setChecked fires reaches
 * any listener the group added. Each arguments field gets a variables menu listing the supported
 * settings.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * The preferences page of the Claude CLI: executable, arguments for new and resumed runs, worktree.
 */
final class ClaudeSettingsPanel implements AgentView {

	@NotNull
	private final CliAgentConfig agent;
	@NotNull
	private final ParentWindow parentWindow;
	private CheckboxField enableCheckbox;
	private ExecutablePathField pathField;
	private VariablesTextField newArgumentsField;
	private VariablesTextField resumeArgumentsField;
	private CheckboxField worktreeCheckbox;

	ClaudeSettingsPanel(@NotNull CliAgentConfig agent, @NotNull ParentWindow parentWindow) {
		this.agent = agent;
		this.parentWindow = parentWindow;
	}

	@Override
	public void createControl(@NotNull Composite parent) {
		enableCheckbox = new CheckboxField("Enable Claude integration (will be available in Graph popup menus)", parent);
		pathField = ExecutablePathField.create("Path", FileChooserSpec.create(null, null, "Select Claude Executable"), parentWindow, parent);
		pathField.setPath(agent.getExecutable());
		newArgumentsField = new VariablesTextField("Arguments", "Variables", parent);
		newArgumentsField.setText(agent.getNewArguments());
		newArgumentsField.setMenuPopulator(menu -> attachVariables(menu, newArgumentsField));
		resumeArgumentsField = new VariablesTextField("Resume Arguments", "Variables", parent);
		resumeArgumentsField.setText(agent.getResumeArguments());
		resumeArgumentsField.setMenuPopulator(menu -> attachVariables(menu, resumeArgumentsField));
		worktreeCheckbox = new CheckboxField("Run Claude in a dedicated NorteRex worktree", parent);
		// setChecked also fires Selection, unlike a plain setSelection.
		worktreeCheckbox.setChecked(agent.isUseManagedWorktree());
		EnablementGroup.group(enableCheckbox, EnablementGroup.wrap(pathField), EnablementGroup.wrap(newArgumentsField),
		                      EnablementGroup.wrap(resumeArgumentsField), EnablementGroup.wrap(worktreeCheckbox));
		enableCheckbox.setChecked(agent.isEnabled());
		FieldStack.create(parent)
				.add(enableCheckbox)
				.addLargeGap()
				.add(pathField)
				.addGap()
				.add(newArgumentsField)
				.addGap()
				.add(resumeArgumentsField)
				.addLargeGap()
				.add(worktreeCheckbox)
				.build();
	}

	@Override
	public void setModel(@NotNull Section section) {
		// All five fields are bound to the same section.
		for (LabeledField field : new LabeledField[]{enableCheckbox, pathField, newArgumentsField, resumeArgumentsField, worktreeCheckbox}) {
			field.bindTo(section);
		}
	}

	@Override
	public void refresh() throws SettingsValidationException {
		if (enableCheckbox == null) {
			return;
		}
		// Turning integration off only clears the enabled flag; the stored path and arguments stay
		// as they were.
		if (!enableCheckbox.isChecked()) {
			agent.setEnabled(false);
			return;
		}
		final Path path = pathField.getPath(false);
		// The path must name an existing regular file.
		if (path == null || !Files.isRegularFile(path)) {
			throw new SettingsValidationException(pathField.getControl(), "sgAiClaudeInvalidPath", "Please specify a valid Claude executable.",
			                                      "Use an existing executable path, or a command name resolved from PATH.");
		}
		// Checks run path, new arguments, resume arguments; the first failure throws, and because
		// every setter comes after them nothing is written on failure.
		validate(newArgumentsField, "Please specify the Claude arguments for new runs.");
		validate(resumeArgumentsField, "Please specify the Claude arguments for resumed runs.");
		agent.setEnabled(true);
		agent.setExecutable(path);
		agent.setNewArguments(newArgumentsField.getText());
		agent.setResumeArguments(resumeArgumentsField.getText());
		agent.setUseManagedWorktree(worktreeCheckbox.isChecked());
	}

	private void validate(@NotNull VariablesTextField field, @NotNull String missingMessage) throws SettingsValidationException {
		if (field.getText().isBlank()) {
			throw new SettingsValidationException(field.getControl(), "sgAiClaudeMissingArguments", missingMessage,
			                                      "The prompt is passed on standard input.");
		}
		final Set<String> variables;
		try {
			// LinkedHashSet keeps the order of first appearance, so the first unsupported variable
			// in the text is the one reported.
			variables = new LinkedHashSet<>(CommandTokenizer.variableNames(field.getText()));
		}
		catch (ParseException e) {
			throw new SettingsValidationException(field.getControl(), "sgAiClaudeInvalidArguments", "Arguments definition is invalid.", e.getMessage());
		}
		// Reserved keys are the allowed variables; whatever remains is unsupported. Example: if
		// the text names model and foo and only model is reserved, foo is reported.
		variables.removeAll(agent.getReservedKeys());
		if (!variables.isEmpty()) {
			final String variable = variables.iterator().next();
			throw new SettingsValidationException(field.getControl(), "sgAiClaudeUnsupportedVariable",
			                                      "Arguments contain unsupported variable " + CommandTokenizer.quote(variable) + ".",
			                                      "Supported variables: " + String.join(", ", new TreeSet<>(agent.getReservedKeys())) + ".");
		}
	}

	private static void attachVariables(@NotNull Menu menu, @NotNull VariablesTextField field) {
		// Seven settings are attached, in this order, to the menu of the given field.
		for (AgentSetting setting : new AgentSetting[]{AgentSettingKeys.repositoryRootPath, AgentSettingKeys.model, AgentSettingKeys.reasoningEffort,
				AgentSettingKeys.sessionId, AgentSettingKeys.environmentId, AgentSettingKeys.agentConfigDir, AgentSettingKeys.agentExecutionBranch}) {
			setting.attach(menu, field);
		}
	}
}
