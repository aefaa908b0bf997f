/*
 * Queues the composer text with the agent controller for the selected session, then empties the
 * composer and persists the agent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Sends the composer's text to the running turn.
 */
final class SteerAction extends ButtonAction {
	@NotNull
	final AgentOutputPanel owner;

	SteerAction(@NotNull AgentOutputPanel owner, @NotNull String label) {
		super(label);
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.agentController.queueText(owner.agentSelection, owner.promptInput.getText());
		owner.promptInput.setText("");
		owner.persistAgent();
	}
}
