/*
 * Builds the runnables of an apply action by asking its owner.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Applies the selected lines into the other side, whichever of the two is editable.
 */
class SelectionRightAction extends ApplyAction {
	private final ChangesApplyActions owner;

	SelectionRightAction(ChangesApplyActions owner, ActionType type, Consumer<? super ApplyAction> menuActions) {
		super(owner, type, menuActions);
		this.owner = owner;
	}

	@Override
	protected @Nullable Runnable createUnifiedRunnable(int line) {
		final Runnable toRight = owner.unifiedSelectionRunnable(true);
		// The direction to the right is tried first, and the left only when that gives null; null
		// is returned when neither applies.
		return toRight != null ? toRight : owner.unifiedSelectionRunnable(false);
	}

	@Override
	protected @Nullable Runnable createSideRunnable(int line, boolean onLeftPane) {
		// The pane the action was invoked on picks the direction.
		return owner.sideSelectionRunnable(onLeftPane);
	}
}
