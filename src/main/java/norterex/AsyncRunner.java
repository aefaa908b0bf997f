/*
 * Hands each task straight to the given executor, which decides the thread and any concurrency.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks in the background.
 */
public final class AsyncRunner {
	@NotNull private final Executor executor;

	public AsyncRunner(@NotNull Executor executor) {
		this.executor = executor;
	}

	public void run(@NotNull Runnable task) {
		executor.execute(task);
	}
}
