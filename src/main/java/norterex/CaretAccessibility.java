/*
 * Supplies the accessible value of the output panel's own element: with an empty prompt input it
 * reports the selected agent's placeholder, otherwise the current line's text when its type is
 * readable. Child requests and a missing current line leave the result untouched.
 */
package norterex;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.jetbrains.annotations.NotNull;

class CaretAccessibility extends AccessibleControlAdapter {
    final AgentOutputPanel owner;

    CaretAccessibility(AgentOutputPanel owner) {
        this.owner = owner;
    }

    @Override
    public void getValue(@NotNull AccessibleControlEvent event) {
        if ( event.childID != ACC.CHILDID_SELF )
            return;
        if ( owner.promptInput.getText().isEmpty() ) {
            event.result = owner.agentSelection.getNode().getPlaceholder();
            return;
        }
        LineInfo lineInfo = owner.currentItem();
        if ( lineInfo == null )
            return;
        if ( LineTypes.isReadable( lineInfo.getType() ) )
            event.result = lineInfo.getText();
    }
}
