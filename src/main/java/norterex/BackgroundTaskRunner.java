package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks off the UI thread, one at a time: a task asked for while one runs is dropped.
 */
public final class BackgroundTaskRunner {

	@NotNull
	private final Executor executor;
	private boolean running;

	public BackgroundTaskRunner(@NotNull Executor executor) {
		this.executor = executor;
	}

	public synchronized void run(@NotNull Runnable task) {
		if (running) {
			return;
		}
		running = true;
		executor.execute(() -> {
			try {
				task.run();
			}
			finally {
				synchronized (this) {
					running = false;
				}
			}
		});
	}
}
