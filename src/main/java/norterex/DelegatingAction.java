package norterex;

import java.util.function.Supplier;

class DelegatingAction extends ButtonAction {
    final Supplier target;

    DelegatingAction(String name, Supplier target) {
        super( name );
        this.target = target;
    }

    @Override
    protected boolean isTargetEnabled() {
        ButtonAction action = (ButtonAction) target.get();
        return action != null && action.isEnabled();
    }

    @Override
    protected void execute() {
        ((ButtonAction) Checks.notNull( (ButtonAction) target.get() )).run();
    }
}
