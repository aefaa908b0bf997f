/*
 * Contract for filters that narrow a list of graph commits under a filter context; implementations
 * supply filterList.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CommitListFilter
{
	@NotNull
	List<GraphCommit> filterList(@NotNull List<GraphCommit> commits, @NotNull FilterContext filter);

	// by default no commits are returned
	@NotNull
	default List<GraphCommit> filterOrEmpty( @NotNull List<GraphCommit> list, @NotNull FilterContext filter)
	{
		return List.of();
	}

}
