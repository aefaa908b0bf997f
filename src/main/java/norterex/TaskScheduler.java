package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks later on the UI thread.
 */
@FunctionalInterface
public interface TaskScheduler {
	void schedule(@NotNull Runnable task);
}
