package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks off the UI thread and logs how they end.
 */
public final class BackgroundTaskRunner {

	private static final ActionLog LOG = Resources.getLogger("norterex.tasks");

	private final Executor executor;

	public BackgroundTaskRunner(@NotNull Executor executor) {
		this.executor = executor;
	}

	public void run(@NotNull Runnable task, @NotNull TaskDescription description) {
		executor.execute(() -> {
			LOG.info(description.title() + " started");
			try {
				task.run();
				LOG.info(description.title() + " finished");
			}
			catch (RuntimeException e) {
				LOG.error(description.title() + " failed", e);
			}
		});
	}
}
