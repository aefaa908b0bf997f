package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses the rows to select after the graph's rows were replaced.
 */
@FunctionalInterface
public interface SelectionRestorer {
	@NotNull
	List<CommitRow> restore(@NotNull Set<CommitRow> oldSelection, @NotNull List<CommitRow> newRows);
}
