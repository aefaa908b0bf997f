package norterex;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Two or more children beside or above each other, with sashes between them; the weights set
 * their shares.
 */
public final class SplitPane extends SashForm {

	public SplitPane(@NotNull Composite parent, int style) {
		super(parent, style);
	}
}
