package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Removes from the other side the block that the caret's side lacks next to the caret line.
 */
class BlockRightAction extends ApplyAction {
	private final ChangesApplyActions owner;

	BlockRightAction(ChangesApplyActions owner, ActionType type, Consumer<? super ApplyAction> menuActions) {
		super(owner, type, menuActions);
		this.owner = owner;
	}

	@Override
	protected @Nullable Runnable createUnifiedRunnable(int line) {
		return null;
	}

	@Override
	protected @Nullable Runnable createSideRunnable(int line, boolean onLeftPane) {
		return owner.sideBlockDeletionRunnable(line, onLeftPane);
	}
}
