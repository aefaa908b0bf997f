/*
 * Creates a composite for a viewer whose single-column GridLayout stacks its children top to
 * bottom.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A frame for a viewer: its content stacks the viewer's toolbar over its table.
 */
final class CompositeViewers {

	@NotNull
	private final Composite content;

	private CompositeViewers(@NotNull Composite content) {
		this.content = content;
	}

	@NotNull
	static CompositeViewers create(@NotNull Composite parent) {
		final Composite content = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		// Margins and vertical spacing are zero, so a toolbar and a table added in that order
		// touch each other and the frame's edges.
		layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
		content.setLayout(layout);
		return new CompositeViewers(content);
	}

	@NotNull
	Composite getContent() {
		return content;
	}

	/**
	 * Returns the same composite as getContent; the frame has no outer wrapper.
	 */
	@NotNull
	Control getControl() {
		return content;
	}
}
