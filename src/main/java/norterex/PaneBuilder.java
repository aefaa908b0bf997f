/*
 * Creates a pane as a one-column grid without margins or spacing. A header composite sits above a
 * content composite, and a double-click on the header runs the header action. Headers added
 * through add use the builder's bold font. build gives the content a fill layout and decides
 * whether it grows vertically. The builder owns that font, so dispose must be called once the pane
 * is gone.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Builds a pane: a header row (bold; a double-click on it runs the header action) over a content
 * composite.
 */
final class PaneBuilder {

	private final Composite pane;
	private final Composite header;
	private final Composite content;
	private final Font font;

	PaneBuilder(@NotNull Composite parent, @NotNull Runnable headerAction) {
		pane = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		// Zero margins and spacing let the header and content touch the pane's edges and each
		// other.
		layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
		pane.setLayout(layout);
		header = new Composite(pane, SWT.NONE);
		header.setLayout(new GridLayout(1, false));
		header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		header.addListener(SWT.MouseDoubleClick, event -> headerAction.run());
		content = new Composite(pane, SWT.NONE);
		final FontData data = parent.getDisplay().getSystemFont().getFontData()[0];
		// A bold copy of the system font's first font data; this is a new Font that only dispose
		// releases.
		font = new Font(parent.getDisplay(), data.getName(), data.getHeight(), SWT.BOLD);
	}

	@NotNull
	PaneHeader add(@NotNull PaneHeader item) {
		item.create(header, font);
		return item;
	}

	@NotNull
	Composite getComposite() {
		return content;
	}

	/**
	 * @param filling whether the content fills the pane's height
	 * @return the pane
	 */
	@NotNull
	Control build(@NotNull Composite inner, boolean filling) {
		content.setLayout(new org.eclipse.swt.layout.FillLayout());
		// With filling, the content takes the pane's extra height; otherwise it keeps its
		// preferred height at the top.
		content.setLayoutData(new GridData(SWT.FILL, filling ? SWT.FILL : SWT.TOP, true, filling));
		pane.layout(true, true);
		return pane;
	}

	void dispose() {
		font.dispose();
	}
}
