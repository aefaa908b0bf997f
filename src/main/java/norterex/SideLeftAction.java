/*
 * Apply action that takes its runnables from the owner. In the unified view it calls
 * unifiedBlockRunnable with true, false. In the side view it acts only on the left pane.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class SideLeftAction extends ApplyAction {
	private final ChangesApplyActions owner;

	SideLeftAction(ChangesApplyActions owner, ActionType type, Consumer<? super ApplyAction> menuActions) {
		super(owner, type, menuActions);
		this.owner = owner;
	}

	@Override
	protected @Nullable Runnable createUnifiedRunnable(int line) {
		return owner.unifiedBlockRunnable(line, true, false);
	}

	@Override
	protected @Nullable Runnable createSideRunnable(int line, boolean onLeftPane) {
		// On the right pane this yields null, so no runnable is made there.
		return onLeftPane ? owner.sideBlockRunnable(line, true) : null;
	}
}
