package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pane that shows a repository's graph.
 */
public interface RepositoryPane {
	@NotNull
	GraphTableView getGraphView();

	@Nullable
	Repository getRepository();
}
