/*
 * Applies a single line from the right: the unified view considers only right lines, and on side
 * panes only the right pane yields a runnable.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class LineRightAction extends ApplyAction {
  final ChangesApplyActions owner;

  LineRightAction(ChangesApplyActions owner, ActionType type, Consumer<? super ApplyAction> menuActions) {
    super(owner, type, menuActions);
    this.owner = owner;
  }

  @Override
  @Nullable
  protected Runnable createUnifiedRunnable(int line) {
    return this.owner.unifiedLineRunnable(line, false, true);
  }

  @Override
  @Nullable
  protected Runnable createSideRunnable(int line, boolean onLeftPane) {
    return onLeftPane ? null : this.owner.sideLineRunnable(line, false);
  }
}
