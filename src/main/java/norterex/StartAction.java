package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the composer's prompt as the first turn of a new conversation (or the next of the shown one).
 */
class StartAction extends ButtonAction {
	@NotNull
	final AgentOutputPanel owner;
	@NotNull
	final AgentConversationManager manager;
	@NotNull
	final ActionHandler scope;

	StartAction(@NotNull AgentOutputPanel owner, @NotNull String label, @NotNull AgentConversationManager manager, @NotNull ActionHandler scope) {
		super(label);
		this.owner = owner;
		this.manager = manager;
		this.scope = scope;
	}

	@Override
	protected void execute() {
		final SessionState state = owner.agentSelection;
		final ApplyContext draft = state.getNode().getOverrides();
		manager.sendStatus(state, new GlobalPrompt(draft.getText(), draft.getSettings()));
		manager.attachHandler(state, scope);
	}
}
