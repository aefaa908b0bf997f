package norterex;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Names widgets, so a test or a tool can find them.
 */
final class WidgetIds {

	static final String KEY = "norterex.id";

	private WidgetIds() {
	}

	static void set(@NotNull String id, @NotNull Widget widget) {
		widget.setData(KEY, id);
	}
}
