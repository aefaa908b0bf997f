/*
 * Notification shown when an Agent backend is found. It writes a message naming the agent and the
 * path where it was found, offers Configure and Ignore actions, and reports the detection as
 * dismissed, with the current time, each time it is shown. Configure hides the prompt and then
 * passes the agent to onConfigure. Ignore first tells the detector to ignore the backend and then
 * hides the prompt. Any other action id goes to the superclass.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Notification that an Agent was found; offers to configure it or to ignore it.
 */
class AgentDetectedPrompt extends NotificationPrompt {
  final String agentName;
  final Path path;
  final Consumer<AgentType> onConfigure;
  final AgentType agent;
  final AgentBackendDetector detector;

  AgentDetectedPrompt(String title, String subtitle, String message, String hint,
                     NotificationKind kind, NotificationLevel level, boolean dismissible, NotificationStyle style,
                     String agentName, Path path, Consumer<AgentType> onConfigure,
                     AgentType agent, AgentBackendDetector detector) {
    this.agentName = agentName;
    this.path = path;
    this.onConfigure = onConfigure;
    this.agent = agent;
    this.detector = detector;
    // The fields are assigned before the super call, which the language allows in a constructor
    // prologue as long as this is not otherwise used.
    super(title, subtitle, message, hint, kind, level, dismissible, style);
  }

  @Override
  public void createContent(@NotNull StyledTextBuilder text, @NotNull NotificationActions actions) {
    text.appendText(this.agentName);
    text.appendText(" was found at ");
    text.appendBold(this.path.toString());
    text.appendText(".");

    text.appendLineBreaks(2);

    text.appendText("NorteRex directly integrates with ");
    text.appendText(this.agentName);
    text.appendText(", providing a ");
    text.appendBold("streamlined GUI");
    text.appendText(" for ");
    text.appendBold("fully autonomous agent workflows");
    text.appendText(". It puts Git and its history at the center, using branches, worktrees, and the Graph to organize, isolate, understand, and review agent activity.");

    actions.addAction("Configure", AgentPromptActions.CONFIGURE);

    actions.addSeparator();

    actions.addAction("Ignore", AgentPromptActions.IGNORE);
  }

  @Override
  public void performAction(@NotNull String actionId) {
    // Only the two ids added in createContent are handled here; both return, so neither falls
    // through to the superclass.
    if (actionId.equals(AgentPromptActions.CONFIGURE)) {
      setVisible(false);
      this.onConfigure.accept(this.agent);
      return;
    }
    if (actionId.equals(AgentPromptActions.IGNORE)) {
      this.detector.ignoreBackend(this.agent);
      setVisible(false);
      return;
    }
    super.performAction(actionId);
  }

  @Override
  public void onShown() {
    // Records the dismissal in epoch milliseconds on every show, before the superclass handling
    // runs.
    this.detector.dismissDetection(this.agent, System.currentTimeMillis());
    super.onShown();
  }
}
