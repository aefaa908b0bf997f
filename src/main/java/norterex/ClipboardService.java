package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Puts text on the system clipboard.
 */
public final class ClipboardService {
	public void copy(@NotNull Shell shell, @NotNull String text) {
		UiServices.copy(text, null);
	}
}
