package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph of the Log as the stylers see it.
 */
public interface LogGraphView {
	void addHoverListener(@NotNull HoverListener listener);

	void addSelectionListener(@NotNull RowSelectionListener listener);

	@NotNull
	GraphStyler getStyler();

	@Nullable
	GraphCommit getSelectedCommit();

	/** Repaints the graph. */
	void refresh();
}
