/*
 * Mirror of InnerChangeLeftAction: the unified view uses only right lines, and on side panes a
 * runnable comes only from the right pane.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class InnerChangeRightAction extends ApplyAction {
  final ChangesApplyActions owner;

  InnerChangeRightAction(ChangesApplyActions owner, ActionType type, Consumer<? super ApplyAction> menuActions) {
    super(owner, type, menuActions);
    this.owner = owner;
  }

  @Override
  protected Runnable createUnifiedRunnable(int line) {
    return this.owner.unifiedInnerChangeRunnable(line, false, true);
  }

  @Override
  @Nullable
  protected Runnable createSideRunnable(int line, boolean onLeftPane) {
    return onLeftPane ? null : this.owner.sideInnerLineChangeRunnable(line, false);
  }
}
