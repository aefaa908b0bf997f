package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts a runner's progress monitor for a computation: an interrupt of the computing thread
 * cancels it as well.
 */
final class ProgressAdapter {

	private ProgressAdapter() {
	}

	@NotNull
	static ProgressMonitor adapt(@NotNull ProgressMonitor progress) {
		return worked -> {
			if (Thread.currentThread().isInterrupted()) {
				throw new CancelledException();
			}
			progress.checkCancelled(worked);
		};
	}
}
