package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The kinds of files a status scan includes besides changed tracked files.
 */
public record StatusFilter(@NotNull Set<StatusFilterItem> items) {
	@NotNull
	public static StatusFilter of(@NotNull StatusFilterItem... items) {
		return new StatusFilter(Set.of(items));
	}

	public boolean includes(@NotNull StatusKind kind) {
		return items.contains(new StatusFilterItem(kind));
	}
}
