/*
 * Gives row painting the text colour and styler of the view's current graph state. Each call asks
 * the view again, so a newly set graph state applies to the next call.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text colour of a row from the graph's styler chain.
 */
public final class GraphRowStyler {
	@NotNull private final CommitGraphView view;

	public GraphRowStyler(@NotNull CommitGraphView view) {
		this.view = view;
	}

	@Nullable
	public Color getTextColor(@NotNull CommitRow row, boolean hover) {
		// The row's commit node is what the styler chain colours; hover passes through unchanged.
		return view.getGraphState().styler().getTextColor(row.getCommit().getNode(), hover);
	}

	@NotNull
	public GraphStyler getStyler() {
		return view.getGraphState().styler();
	}
}
