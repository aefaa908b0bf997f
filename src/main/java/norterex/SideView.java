package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * One side of the side-by-side diff: a switch panel that shows the side's pane, or in its place
 * a comparison.
 */
final class SideView {

	private final SwitchPanel switchPanel;
	private final SideDiffPane pane;

	SideView(@NotNull SwitchPanel switchPanel, @NotNull SideDiffPane pane) {
		this.switchPanel = switchPanel;
		this.pane = pane;
	}

	@NotNull
	SwitchPanel getSwitchPanel() {
		return switchPanel;
	}

	@NotNull
	Control getDefaultControl() {
		return pane.getMainControl();
	}

	@NotNull
	TextView getTextView() {
		return pane;
	}
}
