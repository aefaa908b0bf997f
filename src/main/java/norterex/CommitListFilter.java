package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CommitListFilter
{
	@NotNull
	List filterList(@NotNull List commits, @NotNull FilterContext filter);

	// by default no commits are returned
	@NotNull
	default List filterOrEmpty( @NotNull List list, @NotNull FilterContext filter)
	{
		return List.of();
	}

}
