package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The pane of one side of the side-by-side diff.
 */
final class SideDiffPane extends TextView {

	final Side side;

	SideDiffPane(@NotNull Composite parent, @NotNull Side side) {
		super(parent);
		this.side = side;
	}

	void show(@NotNull DiffModel model, @NotNull ColorScheme colors) {
		showLayout(model.getLineLayout(side), colors);
	}
}
