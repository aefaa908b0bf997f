package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The comparison pane of one side: a header over the comparison text.
 */
final class SidePane {

	private final Control control;
	private final Composite content;
	private final ComparisonTextView view;
	private final PaneHeader header;

	SidePane(@NotNull Control control, @NotNull Composite content, @NotNull ComparisonTextView view, @NotNull PaneHeader header) {
		this.control = control;
		this.content = content;
		this.view = view;
		this.header = header;
	}

	@NotNull
	ComparisonTextView getView() {
		return view;
	}

	@NotNull
	Control getControl() {
		return control;
	}

	@NotNull
	Composite getContent() {
		return content;
	}

	@NotNull
	PaneHeader getHeader() {
		return header;
	}

	/**
	 * @return how far the comparison text starts below the top of the pane
	 */
	int getTopOffset() {
		return view.getTextWidget().toDisplay(0, 0).y - control.toDisplay(0, 0).y;
	}
}
