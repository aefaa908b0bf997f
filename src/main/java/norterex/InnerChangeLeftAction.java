/*
 * Applies the inner change at the caret from left lines only. It passes leftVisible=true and
 * rightVisible=false for the unified view, and on side panes returns a runnable only on the left
 * pane, otherwise null.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class InnerChangeLeftAction extends ApplyAction {
  final ChangesApplyActions owner;

  InnerChangeLeftAction(ChangesApplyActions owner, ActionType type, Consumer<? super ApplyAction> menuActions) {
    super(owner, type, menuActions);
    this.owner = owner;
  }

  @Override
  protected Runnable createUnifiedRunnable(int line) {
    return this.owner.unifiedInnerChangeRunnable(line, true, false);
  }

  @Override
  @Nullable
  protected Runnable createSideRunnable(int line, boolean onLeftPane) {
    return onLeftPane ? this.owner.sideInnerLineChangeRunnable(line, true) : null;
  }
}
