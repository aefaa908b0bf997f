/*
 * Forwards a button to the action its supplier returns at each call: enabled only if that action
 * exists and is enabled, and running with none fails Checks.notNull.
 */
package norterex;

import java.util.function.Supplier;

class DelegatingAction extends ButtonAction {
    final Supplier<ButtonAction> target;

    DelegatingAction(String name, Supplier<ButtonAction> target) {
        super( name );
        this.target = target;
    }

    @Override
    protected boolean isTargetEnabled() {
        ButtonAction action = target.get();
        return action != null && action.isEnabled();
    }

    @Override
    protected void execute() {
        Checks.notNull( target.get() ).run();
    }
}
