package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * The plain look of a list: the system's list colors.
 */
final class DefaultTableStyle {

	void apply(@NotNull Table table) {
		table.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		table.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
	}
}
