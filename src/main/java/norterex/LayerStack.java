package norterex;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * The painters of the rows, painted one over the other; the main one gives the row height.
 */
public final class LayerStack {
	@NotNull private final List<RowPainter> layers;
	@NotNull private final RowPainter main;

	public LayerStack(@NotNull List<RowPainter> layers, @NotNull RowPainter main) {
		this.layers = layers;
		this.main = main;
	}

	public int getRowHeight() {
		return main.getRowHeight();
	}

	public void paint(@NotNull GC gc, @NotNull List<CommitRow> rows, int index, @NotNull Rectangle bounds, boolean selected) {
		for (RowPainter layer : layers) {
			layer.paint(gc, rows, index, bounds, selected);
		}
	}
}
