/*
 * Mirror of the left action. In the unified view it calls unifiedBlockRunnable with false, true.
 * In the side view it acts only on the right pane.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class SideRightAction extends ApplyAction {
	private final ChangesApplyActions owner;

	SideRightAction(ChangesApplyActions owner, ActionType type, Consumer<? super ApplyAction> menuActions) {
		super(owner, type, menuActions);
		this.owner = owner;
	}

	@Override
	protected @Nullable Runnable createUnifiedRunnable(int line) {
		return owner.unifiedBlockRunnable(line, false, true);
	}

	@Override
	protected @Nullable Runnable createSideRunnable(int line, boolean onLeftPane) {
		// On the left pane this yields null, so no runnable is made there.
		return onLeftPane ? null : owner.sideBlockRunnable(line, false);
	}
}
