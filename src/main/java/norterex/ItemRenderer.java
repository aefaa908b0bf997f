/*
 * Supplies the title and status texts, the row height and the status icon of session rows. The
 * icon is painted into room that a shared blank image keeps free. The status text and the icon
 * colour are chosen in the same order: running, then waiting, then stored, else finished. Any item
 * that is not a session counts as a draft.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Texts and the status icon of a session row: a draft, a running, waiting, finished or stored session.
 */
final class ItemRenderer {

	@Nullable
	private Image spacer;

	@NotNull
	String getText(@NotNull SessionItem item) {
		if (item instanceof DraftSessionItem draft) {
			return "New " + draft.agentType().getName() + " session";
		}
		final AgentSessionItem session = (AgentSessionItem)item;
		// A session without a title is shown by its id.
		return session.getTitle() != null ? session.getTitle() : session.getSessionId();
	}

	@NotNull
	String getStatus(@NotNull SessionItem item) {
		if (!(item instanceof AgentSessionItem session)) {
			return "Draft";
		}
		return session.getRunState() == SessionRunState.RUNNING ? "Running"
				: session.isWaiting() ? "Waiting"
				: session.isStored() ? "Stored"
				: "Finished";
	}

	int getRowHeight(@NotNull Table table) {
		// The row height is the icon height at the table's scale plus 2 pixels.
		return AgentStatusIcon.heightFor(FontMetrics.getScaleFactor(table)) + 2;
	}

	/**
	 * Paints the row's status icon into the room that the row's blank image keeps free.
	 */
	void paintIcon(@NotNull SessionItem item, @NotNull Event event) {
		final Display display = event.display;
		final int size = FontMetrics.getScaleFactor((Table)event.widget);
		final AgentSessionItem session = item instanceof AgentSessionItem agent ? agent : null;
		final Color fill = display.getSystemColor(session == null ? SWT.COLOR_WIDGET_LIGHT_SHADOW
				: session.getRunState() == SessionRunState.RUNNING ? SWT.COLOR_DARK_GREEN
				: session.isWaiting() ? SWT.COLOR_DARK_YELLOW
				: session.isStored() ? SWT.COLOR_WIDGET_NORMAL_SHADOW
				: SWT.COLOR_DARK_BLUE);
		final AgentStatusIcon icon = new AgentStatusIcon(fill, display.getSystemColor(SWT.COLOR_WHITE),
		                                                 session != null && session.getRunState() == SessionRunState.RUNNING,
		                                                 session == null, session == null || !session.isStored(), size);
		// The blank image is 4 pixels wider than the icon and the icon starts 2 pixels in, which
		// leaves 2 pixels on each side.
		icon.paint(event.x + 2, event.y, event.height, event.gc);
	}

	/**
	 * Gives the row a blank image as wide as the icon, so its text starts after the icon.
	 */
	void reserveIcon(@NotNull TableItem row) {
		// The spacer is created once, on first use, from the first row's table scale. Every row
		// shares it afterwards, and it is disposed with that table.
		if (spacer == null) {
			final Table table = row.getParent();
			final int size = FontMetrics.getScaleFactor(table);
			final ImageData data = new ImageData(AgentStatusIcon.widthFor(size) + 4, 1, 1, new PaletteData(new RGB(0, 0, 0), new RGB(255, 255, 255)));
			// A 1-bit image starts with every pixel 0, and 0 is made transparent, so the image
			// shows nothing but still takes up width.
			data.transparentPixel = 0;
			spacer = new Image(table.getDisplay(), data);
			table.addListener(SWT.Dispose, e -> spacer.dispose());
		}
		row.setImage(0, spacer);
	}
}
