/*
 * Queues tasks and runs them in order, one at a time, inside a single drain job handed to the
 * wrapped executor; the running flag, guarded by this object's lock, keeps a second drain job from
 * being scheduled while one runs.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks one after the other on an executor; tasks not started yet can be dropped.
 */
public final class SerialExecutor {
	@NotNull private final Executor executor;
	private final Deque<Runnable> pending = new ArrayDeque<>();
	private boolean running;

	public SerialExecutor(@NotNull Executor executor) {
		this.executor = executor;
	}

	public synchronized void submit(@NotNull Runnable task) {
		pending.add(task);
		if (!running) {
			running = true;
			executor.execute(this::drain);
		}
	}

	public synchronized void cancelPending() {
		pending.clear();
	}

	public synchronized boolean isBusy() {
		return running;
	}

	private void drain() {
		while (true) {
			final Runnable task;
			synchronized (this) {
				task = pending.poll();
				if (task == null) {
					// Cleared under the same lock as the poll, so a submit that comes right after
					// sees running as false and starts a new drain.
					running = false;
					return;
				}
			}
			// Runs outside the lock, so submit and cancelPending are not blocked by a long task.
			task.run();
		}
	}
}
