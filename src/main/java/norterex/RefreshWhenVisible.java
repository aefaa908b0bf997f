package norterex;

import org.eclipse.swt.widgets.Widget;

class RefreshWhenVisible extends WidgetTimer {
    final AgentOutputView owner;

    RefreshWhenVisible(AgentOutputView owner, int interval, boolean repeat, Widget widget) {
        super( interval, repeat, widget );
        this.owner = owner;
    }

    @Override
    protected void refresh() {
        if ( owner.text.isVisible() ) {
            owner.updateCaret();
        }
    }
}
