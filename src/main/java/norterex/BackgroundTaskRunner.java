package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks off the UI thread, one at a time: a task asked for while one runs is dropped. Logs
 * how each ends.
 */
public final class BackgroundTaskRunner {

	private static final ActionLog LOG = Resources.getLogger("norterex.tasks");

	@NotNull
	private final Executor executor;
	private boolean running;

	public BackgroundTaskRunner(@NotNull Executor executor) {
		this.executor = executor;
	}

	public synchronized void run(@NotNull Runnable task, @NotNull TaskDescription description) {
		if (running) {
			return;
		}
		running = true;
		executor.execute(() -> {
			LOG.info(description.title() + " started");
			try {
				task.run();
				LOG.info(description.title() + " finished");
			}
			catch (RuntimeException e) {
				LOG.error(description.title() + " failed", e);
			}
			finally {
				synchronized (this) {
					running = false;
				}
			}
		});
	}
}
