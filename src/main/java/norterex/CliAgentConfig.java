/*
 * Agent configuration whose launch command uses one argument string for a new run and another for
 * a resumed run, chosen by LaunchMode. The subclass reads both strings from the node after the
 * base constructor has read the shared fields, and its setters follow the same normalize, compare
 * and write pattern. An agent is launchable only when the base readiness check passes and both
 * strings are non-blank.
 */
package norterex;

import java.nio.file.Path;
import java.text.ParseException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Agent configuration with separate arguments for new and resumed runs.
 */
public class CliAgentConfig extends AgentConfig {

  private @Nullable String newArguments;
  private @Nullable String resumeArguments;

  public CliAgentConfig(@NotNull AgentType type, @NotNull AgentStore store, @NotNull ConfigNode config,
                        @NotNull Path workingDirectory, @NotNull ModelSettings baseOverrides) {
    // The enabled default is true when the node has an executable or either argument string; a
    // stored "enabled" value still overrides it in the base constructor.
    super(type, store, config, workingDirectory, baseOverrides, hasAnyArguments(config));
    // The "arguments" value serves as the default when "newArguments" gives none; setNewArguments
    // writes only "newArguments".
    newArguments = NullableStrings.normalize(config.get("newArguments", config.get("arguments", null)));
    resumeArguments = NullableStrings.normalize(config.get("resumeArguments", null));
  }

  @Override
  public boolean isLaunchable() {
    // Requires both modes, so an agent with only new-run arguments is not launchable.
    return isReady() && hasArguments(LaunchMode.NEW) && hasArguments(LaunchMode.RESUME);
  }

  @Override
  public @NotNull String getNewArguments() {
    return NullableStrings.orEmpty(newArguments);
  }

  public void setNewArguments(@Nullable String newArguments) {
    var normalized = NullableStrings.normalize(newArguments);
    if (Objects.equals(this.newArguments, normalized)) return;
    this.newArguments = normalized;
    ConfigFields.set("newArguments", normalized, config);
  }

  @Override
  public @NotNull String getResumeArguments() {
    return NullableStrings.orEmpty(resumeArguments);
  }

  public void setResumeArguments(@Nullable String resumeArguments) {
    var normalized = NullableStrings.normalize(resumeArguments);
    if (Objects.equals(this.resumeArguments, normalized)) return;
    this.resumeArguments = normalized;
    ConfigFields.set("resumeArguments", normalized, config);
  }

  @Override
  public boolean hasArguments(@NotNull LaunchMode mode) {
    return !argumentsFor(mode).isBlank();
  }

  @Override
  public boolean hasExecutionBranch(@NotNull LaunchMode mode) throws ParseException {
    // Tokenizes the chosen argument string and looks for the agentExecutionBranch variable; a
    // parse failure is thrown to the caller.
    return CommandTokenizer.variableNames(argumentsFor(mode)).contains("agentExecutionBranch");
  }

  private @NotNull String argumentsFor(@NotNull LaunchMode mode) {
    return switch (mode) {
      case NEW -> getNewArguments();
      case RESUME -> getResumeArguments();
    };
  }

  /**
   * Static because it runs before the base constructor, reading the same keys the constructors
   * read.
   */
  private static boolean hasAnyArguments(@NotNull ConfigNode config) {
    return ConfigFields.getPath("executable", config) != null
           || NullableStrings.normalize(config.get("newArguments", config.get("arguments", null))) != null
           || NullableStrings.normalize(config.get("resumeArguments", null)) != null;
  }
}
