/*
 * A widget timer that updates the output panel's caret on each tick, skipping ticks while the
 * output text is hidden.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class RefreshWhenVisible extends WidgetTimer {
    final AgentOutputPanel owner;

    RefreshWhenVisible(AgentOutputPanel owner, int interval, boolean repeat, Widget widget) {
        super( interval, repeat, widget );
        this.owner = owner;
    }

    @Override
    protected void refresh() {
        if ( owner.outputText.isVisible() ) {
            owner.updateCaret();
        }
    }
}
