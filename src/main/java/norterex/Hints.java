package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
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
					e.gc.setForeground(UiServices.getInstance().getHintColor());
					e.gc.drawText((String)text.getData(HINT), text.getLeftMargin(), text.getTopMargin(), true);
				}
			});
			text.addListener(SWT.Modify, e -> text.redraw());
		}
		text.setData(HINT, hint);
		text.redraw();
	}

	/**
	 * Gives the control the name a screen reader reads for it.
	 */
	public static void setLabel(@NotNull String label, @NotNull Control control) {
		control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = label;
				}
			}
		});
	}
}
