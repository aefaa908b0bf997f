package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Stops the agent of the running turn, or ends a turn that has not started its agent yet.
 */
final class StopAction extends ButtonAction {
	@NotNull
	final AgentOutputPanel owner;
	@NotNull
	final AgentConversationManager manager;

	StopAction(@NotNull AgentOutputPanel owner, @NotNull String label, @NotNull AgentConversationManager manager) {
		super(label);
		this.owner = owner;
		this.manager = manager;
	}

	@Override
	protected void execute() {
		final SessionState state = owner.agentSelection;
		final AgentSession session = manager.context.getEventBus().getSession(state.getNode().getSessionId());
		if (session != null) {
			session.stop();
		}
		else {
			// a turn that has no agent yet
			manager.resetTurn(state);
		}
	}
}
