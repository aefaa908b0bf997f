package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph state and repository a file list was loaded for.
 */
public record PendingLoad(@NotNull Object graphState, @Nullable Path repository) {
	/** Whether a list loaded for {@code pending} is out of date for this graph state and repository. */
	public static boolean isStale(@NotNull Object graphState, @Nullable Path repository, @Nullable PendingLoad pending) {
		return pending == null || pending.graphState != graphState || !Objects.equals(pending.repository, repository);
	}
}
