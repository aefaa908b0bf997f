package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Prepares a text to be shown as the kind of text says.
 */
final class TextFormatter {

	private TextFormatter() {
	}

	/**
	 * @param control unused: the escaping does not depend on the control
	 */
	@NotNull
	static String format(@NotNull String text, @NotNull TextKind kind, @NotNull Control control) {
		return switch (kind) {
			case label -> text.replace("&", "&&");
		};
	}
}
