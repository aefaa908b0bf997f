package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the tooltip of the commit row under the mouse and hides it when the mouse moves to
 * another row.
 */
public final class TooltipController {
	private CommitRow row;

	private TooltipController() {
	}

	@NotNull
	public static TooltipController install(@NotNull GraphTable table, @NotNull CommitTooltipProvider provider, @NotNull ScrollSync scrollSync, @NotNull ViewContext context, @NotNull TooltipAnchor anchor) {
		final TooltipController controller = new TooltipController();
		table.addListener(SWT.MouseHover, e -> {
			final CommitRow row = anchor.rowAt(e.x, e.y);
			controller.row = row;
			context.getControl().setToolTipText(row != null ? provider.getText(row) : null);
		});
		table.addListener(SWT.MouseMove, e -> {
			if (controller.row != null && anchor.rowAt(e.x, e.y) != controller.row) {
				controller.row = null;
				context.getControl().setToolTipText(null);
			}
		});
		return controller;
	}
}
