/*
 * Applies a single line. In the unified view it asks the owner for a line runnable with flags true
 * and false; in side panes it does so only for the left one.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class LineLeftAction extends ApplyAction {
	private final ChangesApplyActions owner;

	LineLeftAction(ChangesApplyActions owner, ActionType type, Consumer<? super ApplyAction> menuActions) {
		super(owner, type, menuActions);
		this.owner = owner;
	}

	@Override
	protected @Nullable Runnable createUnifiedRunnable(int line) {
		return owner.unifiedLineRunnable(line, true, false);
	}

	@Override
	protected @Nullable Runnable createSideRunnable(int line, boolean onLeftPane) {
		// The right pane gets no runnable.
		return onLeftPane ? owner.sideLineRunnable(line, true) : null;
	}
}
