package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The "Custom" entry of the presets menu: opens the Model Settings dialog for the shown conversation.
 */
final class CustomPanelHandler extends ButtonAction {
	@NotNull
	final AgentOutputPanel owner;
	@NotNull
	final ParentWindow window;

	CustomPanelHandler(@NotNull AgentOutputPanel owner, @NotNull String label, @NotNull ParentWindow window) {
		super(label);
		this.owner = owner;
		this.window = window;
	}

	@Override
	protected void execute() {
		final SessionState state = owner.agentSelection;
		ModelSettingsDialog.open(owner.agentController, state, window, () -> !owner.isDisposed() && owner.agentSelection == state);
	}
}
