package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits a layout works on: their parents, rows and times.
 */
public interface CommitSource {
	@NotNull
	List getParents(@NotNull Object commit);

	/**
	 * The row of the commit; commits that are not laid out get a hidden row.
	 */
	@NotNull
	GraphRow getRow(@NotNull Object commit);

	@Nullable
	Long getTimestamp(@NotNull Object commit);
}
