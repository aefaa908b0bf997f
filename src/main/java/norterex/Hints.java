package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Hint texts shown in empty text fields.
 */
public final class Hints {

	private static final String HINT = "norterex.hint";

	private Hints() {
	}

	/**
	 * Shows the hint while the text is empty; calling it again replaces the hint.
	 */
	public static void install(@NotNull String hint, @NotNull StyledText text) {
		if (text.getData(HINT) == null) {
			text.addListener(SWT.Paint, e -> {
				if (text.getCharCount() == 0) {
					e.gc.setForeground(Clipboard.getInstance().getHintColor());
					e.gc.drawText((String)text.getData(HINT), text.getLeftMargin(), text.getTopMargin(), true);
				}
			});
			text.addListener(SWT.Modify, e -> text.redraw());
		}
		text.setData(HINT, hint);
		text.redraw();
	}
}
