package norterex;

import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.jetbrains.annotations.NotNull;

class CaretAccessibility extends AccessibleControlAdapter {
    final AgentOutputView owner;

    CaretAccessibility(AgentOutputView owner) {
        this.owner = owner;
    }

    @Override
    public void getValue(@NotNull AccessibleControlEvent event) {
        if ( event.childID != -1 )
            return;
        if ( owner.session != null && owner.session.getPrompt().getText().isEmpty() ) {
            event.result = HintTexts.format( owner.session.getHint(), TextKind.hint, owner.text );
            return;
        }
        LineInfo lineInfo = owner.lineInfos.getByLine().get( owner.text.getLineAtOffset( owner.text.getCaretOffset() ) );
        if ( lineInfo == null )
            return;
        if ( LineTypes.isReadable( lineInfo.getType() ) )
            event.result = lineInfo.getText();
    }
}
