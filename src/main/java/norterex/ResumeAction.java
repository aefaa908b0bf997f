package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the composer's prompt as the next turn of a finished conversation.
 */
final class ResumeAction extends StartAction {

	ResumeAction(@NotNull AgentOutputPanel owner, @NotNull String label, @NotNull AgentConversationManager manager, @NotNull ActionHandler scope) {
		super(owner, label, manager, scope);
	}
}
