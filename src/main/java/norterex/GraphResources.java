package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The fonts and label colours of the graph; disposed with the display.
 */
public final class GraphResources {
	@NotNull private final Font bold;
	@NotNull private final Display display;

	public GraphResources(@NotNull Display display) {
		this.display = display;
		final FontData[] data = display.getSystemFont().getFontData();
		for (FontData d : data) {
			d.setStyle(SWT.BOLD);
		}
		bold = new Font(display, data);
		display.disposeExec(bold::dispose);
	}

	@NotNull
	public Font getFont(boolean isBold) {
		return isBold ? bold : display.getSystemFont();
	}

	/** The background of a ref label of that kind. */
	@NotNull
	public Color getRefColor(@NotNull String kind) {
		return switch (kind) {
			case "branch" -> new Color(198, 236, 198);
			case "remote" -> new Color(206, 222, 246);
			case "tag" -> new Color(250, 232, 170);
			default -> new Color(226, 226, 226);
		};
	}
}
