/*
 * Collapses every run in the panel's rendering, then re-renders the panel and updates its
 * animation. Whether the action is enabled is decided once, when it is built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collapses every run of the output.
 */
final class CollapseAllAction extends ButtonAction {
	@NotNull
	final AgentOutputPanel owner;

	CollapseAllAction(@NotNull AgentOutputPanel owner, @NotNull String label) {
		super(label);
		this.owner = owner;
		setEnabled(owner.rendering != null);
	}

	@Override
	protected void execute() {
		owner.rendering = Checks.notNull(owner.rendering).collapseAll();
		owner.applyRendered(owner.currentRendering(), false);
		owner.updateAnimation();
	}
}
