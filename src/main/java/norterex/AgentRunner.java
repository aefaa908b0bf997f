/*
 * Supplies title and label text for an AgentType and starts sessions: startSession returns a view
 * and takes a completion executor and a parent window, while startSessionTask returns a settings
 * editor and takes an onConfigured callback.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public interface AgentRunner {
  @NotNull
  String sessionTitle(@NotNull AgentType agentType);

  @NotNull
  String sessionLabel(@NotNull AgentType agentType);

  @NotNull
  AgentView startSession(@NotNull AgentType agentType, @NotNull AgentConfig config, @NotNull Executor completionExecutor,
                                 @NotNull ParentWindow parentWindow);

  @NotNull
  SettingsEditor startSessionTask(@NotNull AgentType agentType, @NotNull AgentConfig config, @NotNull Runnable onConfigured);
}
