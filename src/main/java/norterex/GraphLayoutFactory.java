/*
 * Builds the list of painting layers for the graph table and keeps the table given to attach, so
 * that complete can refresh it; complete does nothing before attach has run.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Puts together the painting layers of the graph table.
 */
public final class GraphLayoutFactory {
	@Nullable private GraphTableControl table;

	@NotNull
	public List<RowPainter> createLayers(@NotNull RowPainter painter, @Nullable HoverHandler extra) {
		final List<RowPainter> layers = new ArrayList<>(List.of(painter));
		// The hover handler becomes a second layer only if it is also a row painter; a null or
		// plain handler leaves just the given painter.
		if (extra instanceof RowPainter extraPainter) {
			layers.add(extraPainter);
		}
		return layers;
	}

	public void attach(@NotNull GraphTableControl table, @NotNull LayerStack layers) {
		this.table = table;
		table.setLayers(layers);
	}

	/** Shows the table with its layers. */
	public void complete() {
		if (table != null) {
			table.refresh();
		}
	}
}
