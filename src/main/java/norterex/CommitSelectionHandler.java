package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * The commands on selected commits: fills the context menu of the graph.
 */
@FunctionalInterface
public interface CommitSelectionHandler {
	void fillMenu(@NotNull Menu menu, @NotNull List<CommitRow> selection);
}
